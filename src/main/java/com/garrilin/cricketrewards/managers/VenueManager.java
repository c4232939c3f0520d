package com.garrilin.cricketrewards.managers;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.garrilin.cricketrewards.model.request.params.FetchType;
import com.garrilin.cricketrewards.model.venue.Venue;
import com.obvefen.api.ObveFen;
import com.obvefen.api.ext.ObveFenExtension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Venue fetches through the SDK. MainActivity lets one fetch out at a time: it sends one only while
 * fetchTimestamp is 0 and stamps it, and handleResponse sets it back to 0 when the answer is in.
 */
public class VenueManager {
	private static VenueManager instance;
	
	public long fetchTimestamp;
	
	private FetchType fetchType;
	private Location fetchLocation;
	private HashMap<String, Venue> heldVenues;
	
	public static synchronized VenueManager getInstance() {
		if (instance == null) {
			instance = new VenueManager();
		}
		return instance;
	}
	
	/**
	 * Asks for the venues near location; while the portal has given an ad unit, the fetch is an
	 * ADUNIT one that names it. venues (null on INIT) are the ones held now: the answer's venues are
	 * added to them. Without a location nothing is asked, and the fetch the caller stamps is let go
	 * once it has stamped it.
	 */
	public void requestVenues(Location location, FetchType fetchType, HashMap<String, Venue> venues) {
		if (location == null) {
			new Handler(Looper.getMainLooper()).post(() -> fetchTimestamp = 0L);
			return;
		}
		
		ObveFenExtension extension = ObveFen.getInstance().getExtension();
		// A pending ad unit goes out with whichever fetch the gate lets through.
		if (!extension.getAdUnitId().isEmpty())
			fetchType = FetchType.ADUNIT;
		this.fetchType = fetchType;
		this.fetchLocation = location;
		this.heldVenues = venues == null ? new HashMap<String, Venue>() : new HashMap<String, Venue>(venues);
		extension.fetchVenues(location, fetchType.name(), extension.getAdUnitId());
	}
	
	/**
	 * Reads the venue answer into Venues and hands them, with the held ones measured again from the
	 * fetch's location, to CheckInManager. A refused fetch leaves CheckInManager's venues as they
	 * are. Either way the ad unit is done with and the next fetch may go out.
	 */
	public void handleResponse(ObveFen session) {
		ObveFenExtension extension = session.getExtension();
		Object answered = extension.getPlacesResponse().get("venues");
		
		if (answered instanceof List && heldVenues != null) {
			CheckInManager checkInManager = CheckInManager.getInstance();
			HashMap<String, Venue> venues = heldVenues;
			
			for (Venue venue : venues.values())
				venue.setDistance(checkInManager.getDistance(fetchLocation, venue.getLocation()));
			
			for (Object item : (List<?>) answered) {
				Map<?, ?> fields = (Map<?, ?>) item;
				Venue venue = new Venue(String.valueOf(fields.get("id")), String.valueOf(fields.get("name")),
						number(fields.get("latitude")), number(fields.get("longitude")),
						(int) Math.round(number(fields.get("distance"))));
				venues.put(venue.getId(), venue);
			}
			
			checkInManager.setVenues(venues);
		}
		
		if (fetchType == FetchType.ADUNIT)
			extension.setAdUnitId("");
		
		this.fetchType = null;
		heldVenues = null;
		fetchTimestamp = 0L;
	}
	
	private static double number(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
}
