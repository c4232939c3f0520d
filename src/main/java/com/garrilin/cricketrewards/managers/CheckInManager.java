package com.garrilin.cricketrewards.managers;

import android.content.Context;
import android.location.Location;

import com.garrilin.cricketrewards.model.venue.Venue;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.ObveFen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The venues near the user (by id, nearest first), the user's last location, the check-in in
 * progress and location tracking. Tracking sends the last location through the SDK only while it
 * is both started (startTracking, until pauseTracking or stopTracking) and enabled
 * (setTrackingEnabled, until stopTracking).
 */
public class CheckInManager {
	/** Told when the venues or their distances change. */
	public interface VenuesListener {
		void onVenuesChanged();
	}
	
	private static final long DAY_MILLIS = 24 * 3600 * 1000L;
	private static CheckInManager instance;
	
	private HashMap<String, Venue> venues = new LinkedHashMap<String, Venue>();
	private Location lastLocation;
	private CheckIn checkIn = new CheckIn();
	private boolean tracking;
	private boolean trackingEnabled;
	private VenuesListener venuesListener;
	
	public static synchronized CheckInManager getInstance() {
		if (instance == null) {
			instance = new CheckInManager();
		}
		return instance;
	}
	
	/**
	 * Starts the day's check-in count afresh if the day changed since the last check-in. Everything
	 * the manager keeps is the application's, so the context is not held.
	 */
	public void init(Context context) {
		startDay();
	}
	
	public void startTracking() {
		tracking = true;
	}
	
	public void pauseTracking() {
		tracking = false;
	}
	
	public void stopTracking() {
		tracking = false;
		trackingEnabled = false;
	}
	
	/**
	 * Drops the venues, the location and the check-in, for the next main screen to start afresh.
	 */
	public void release() {
		venues = new LinkedHashMap<String, Venue>();
		lastLocation = null;
		checkIn = new CheckIn();
		venuesListener = null;
	}
	
	public void setTrackingEnabled(boolean enabled) {
		trackingEnabled = enabled;
	}
	
	/**
	 * A new fix: it becomes the last location, the venues are measured again from it, and it is
	 * published while tracking. The accuracy (meters) is the fix's own and is carried by it.
	 */
	public void updateLocation(Location location, int accuracy) {
		lastLocation = location;
		// Kept for the next start, which falls back on it while no fix comes.
		AppPreferences.setFloatPref("last_lat", (float) location.getLatitude());
		AppPreferences.setFloatPref("last_lng", (float) location.getLongitude());
		
		for (Venue venue : venues.values())
			venue.setDistance(getDistance(location, venue.getLocation()));
		setVenues(venues);
		
		publishLocation(null, false);
	}
	
	/**
	 * Whole meters between the two locations.
	 */
	public int getDistance(Location a, Location b) {
		return Math.round(a.distanceTo(b));
	}
	
	public void setLastLocation(Location location) {
		lastLocation = location;
	}
	
	/**
	 * The venues by id, in order of distance.
	 */
	public HashMap<String, Venue> getVenues() {
		return venues;
	}
	
	/**
	 * Holds the venues, nearest first, and tells the listener.
	 */
	void setVenues(Map<String, Venue> update) {
		List<Venue> sorted = new ArrayList<Venue>(update.values());
		Collections.sort(sorted, new DistanceOrder());
		
		venues = new LinkedHashMap<String, Venue>();
		for (Venue venue : sorted)
			venues.put(venue.getId(), venue);
		
		if (venuesListener != null)
			venuesListener.onVenuesChanged();
	}
	
	public void setVenuesListener(VenuesListener listener) {
		venuesListener = listener;
	}
	
	/**
	 * Sends the last location while tracking: as seen at the venue when seen, otherwise as tracked
	 * at the venue, or at no venue when it is null.
	 */
	public void publishLocation(Venue venue, boolean seen) {
		if (!tracking || !trackingEnabled || lastLocation == null)
			return;
		
		String venueId = venue == null ? "" : venue.getId();
		if (seen)
			ObveFen.getInstance().getExtension().trackSeen(lastLocation, venueId);
		else
			ObveFen.getInstance().getExtension().track(lastLocation, venueId);
	}
	
	/**
	 * Asks to check in at the venue from the last location; its answer goes to getCheckIn(). Nothing
	 * is sent, and false returned, without a location or once today's check-ins reach
	 * AppPreferences' daily max.
	 */
	public boolean checkIn(Venue venue) {
		startDay();
		if (lastLocation == null || AppPreferences.getCheckinCount() >= AppPreferences.getCheckinMax())
			return false;
		
		checkIn = new CheckIn();
		ObveFen.getInstance().getExtension().checkIn(venue.getId(), lastLocation);
		return true;
	}
	
	/**
	 * The check-in asked last.
	 */
	public CheckIn getCheckIn() {
		return checkIn;
	}
	
	/**
	 * The count is of the local day kept in daily_checkin_day; a new day starts it at 0.
	 */
	private static void startDay() {
		long now = System.currentTimeMillis();
		long today = (now + TimeZone.getDefault().getOffset(now)) / DAY_MILLIS;
		
		if (AppPreferences.getLongPref("daily_checkin_day") != today) {
			AppPreferences.setLongPref("daily_checkin_day", today);
			AppPreferences.setCheckinCount(0);
		}
	}
}
