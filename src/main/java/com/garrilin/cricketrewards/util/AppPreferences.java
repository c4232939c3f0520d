/*
 * Static holder for the app's SharedPreferences, plus small formatting and memory helpers. init
 * must run first: it opens the preference file, keeps the context, and loads the check-in count
 * and last latitude and longitude into static fields. Before that, every pref getter and setter
 * and both dimension helpers throw NullPointerException. The check-in setters update the cached
 * field and the stored value together, and resetPreferences writes its defaults through the same
 * setters.
 */
package com.garrilin.cricketrewards.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garrilin.cricketrewards.R;
import com.google.android.gms.maps.model.LatLng;
import com.obvefen.api.ObveFen;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class AppPreferences {
	public static SharedPreferences pref;
	private static String prefs_name;
	private static Context context;
	
	private static float lastLat;
	private static float lastLng;
	
	/**
	 * Starts at 25 and changes only through setCheckinMax, which also stores it under
	 * daily_checkin_max.
	 */
	private static int checkinMax = 25;
	private static int checkinCount = 0;
	private static View.OnClickListener emptyClickListener = new EmptyClickListener();
	
	public static void init(Context c) {
		// Preference file name depends on the build flavor
		if ("production".equals("staging")) {
			prefs_name = "com.garrilin.cricketrewards.staging";
		} else if ("production".equals("beta")) {
			prefs_name = "com.garrilin.cricketrewards.beta";
		} else {
			// Both tests above compare fixed literals and neither matches, so this name is the one
			// used.
			prefs_name = "com.garrilin.cricketrewards";
		}
		
		AppPreferences.context = c;
		pref = c.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
		
		// Keys not yet stored read as 0 through the getters' defaults.
		checkinCount = getIntPref("daily_checkin_count");
		lastLat = getFloatPref("last_lat");
		lastLng = getFloatPref("last_lng");
	}
	
	public static boolean isInitialized() {
		return (pref != null);
	}
	
	public static Context getContext() {
		return context;
	}
	
	public static void log(Object o) {
	}
	
	public static String formatCount(double value) {
		// Groups thousands and rounds away fractions, e.g. 1234567.6 gives "1,234,568" in a US
		// default locale.
		return new DecimalFormat("#,###").format(value);
	}
	
	public static int parseNumber(String value) {
		int n = 0;
		
		try {
			// The US locale reads commas as grouping, so "1,234" gives 1234. Parsing stops at the
			// first unreadable character ("12abc" gives 12), and intValue truncates ("12.9" gives
			// 12). Text with no leading number lands in the catch and returns 0.
			n = NumberFormat.getNumberInstance(Locale.US).parse(value).intValue();
		} catch (ParseException e) {
			AppPreferences.log("Cannot parse number from string");
		}
		return n;
	}
	
	/**
	 * Does nothing.
	 */
	public static void noOp() {}
	
	/**
	 * Given the number of meters, convert it to miles
	 */
	public static double metersToMiles(int meters) {
		double converted = 0.000621371 * meters;
		double twoDecimalPlaces = 0.0;
		
		try {
			// Rounds to two places through a US-formatted string, e.g. 3000 m is 1.864113 miles
			// and becomes 1.86.
			twoDecimalPlaces = Double.parseDouble(String.format(Locale.US, "%.2f", converted));
		} catch (NumberFormatException e) { }
		
		return twoDecimalPlaces;
	}
	
	/**
	 * Given a distance in meters (as a string), convert it to miles
	 * @param meters distance in meters
	 * @return distance in miles
	 */
	public static String formatMiles(String meters) {
		// The input must be a whole number: "12.5" makes Integer.parseInt throw
		// NumberFormatException, which is not caught here. The output uses double's toString, so
		// 1609 m gives "1.0 miles".
		return metersToMiles(Integer.parseInt(meters)) + " miles";
	}
	
	public static String formatTimeRemaining(long expiryEpoch) {
		long nowTime = System.currentTimeMillis() / 1000;
		String timeString = "";
		
		// expiryEpoch is in seconds; a time now or already past yields an empty string.
		if (expiryEpoch > nowTime) {
			long timeRemaining = expiryEpoch - nowTime;
			long minutes = timeRemaining / 60;
			long hours = minutes / 60;
			
			// Minutes and hours truncate: 119 s gives "<1 min", 3599 s "59 mins", 7199 s "1 hr"
			// and 7200 s "2 hrs".
			if (minutes < 2) {
				timeString = "<1 min";
			}
			else if (hours < 1) {
				timeString = minutes + " mins";
			} else if (hours == 1) {
				timeString = hours + " hr";
			} else {
				timeString = hours + " hrs";
			}
		}
		
		return timeString;
	}
	
	public static long minutesUntil(long expiryEpoch) {
		long nowTime = System.currentTimeMillis() / 1000;
		long minutesUntil = 0;
		
		if (expiryEpoch > nowTime) {
			// Truncates, so 119 seconds left counts as 1 minute; expired times give 0.
			minutesUntil = (expiryEpoch - nowTime) / 60;
		}
		
		return minutesUntil;
	}
	
	/*
	 * Returns the current time in seconds plus the given number of hours
	 * @param hours		hours from now which a value is to expire
	 * @return			expiry epoch time from the current time
	 */
	public static long expiryTimeFromHours(long hours) {
		long currentTime = System.currentTimeMillis() / 1000;
		// The result is in seconds, e.g. 2 hours adds 7200 to the current time.
		return currentTime + (hours * 3600);
	}
	
	public static Long getLongPref(String preference) {
		return pref.getLong(preference, 0);
	}
	
	public static float getFloatPref(String preference) {
		return pref.getFloat(preference, 0);
	}
	
	public static Boolean getBooleanPref(String preference) {
		return pref.getBoolean(preference, false);
	}
	
	public static int getIntPref(String preference) {
		return pref.getInt(preference, 0);
	}
	
	public static void setBooleanPref(String preference, boolean value) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean( preference, value );
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// following get sees the new value.
		edit.apply();
	}
	
	public static void setLongPref(String preference, long value) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(preference, value);
		edit.apply();
	}
	
	public static void setIntPref(String preference, int value) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(preference, value);
		edit.apply();
	}
	
	public static void setFloatPref(String preference, float value) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putFloat(preference, value);
		edit.apply();
	}
	
	public static int getCheckinMax() {
		return checkinMax;
	}
	
	public static void setCheckinMax(int checkinMax) {
		AppPreferences.checkinMax = checkinMax;
		AppPreferences.setIntPref("daily_checkin_max", checkinMax);
	}
	
	public static int getCheckinCount() {
		return checkinCount;
	}

	public static void setCheckinCount(int checkinCount) {
		AppPreferences.checkinCount = checkinCount;
		AppPreferences.setIntPref("daily_checkin_count", checkinCount);
	}
	
	public static int getDialogBottomMargin() {
		// getDimension returns pixels as a float; the cast truncates any fraction.
		return (int) AppPreferences.getContext().getResources().getDimension(R.dimen.dialog_bottom_margin);
	}
	
	public static int getFocusedVenueBottomMargin() {
		return (int) AppPreferences.getContext().getResources().getDimension(R.dimen.focused_venue_bottom_margin);
	}

	public static LatLng getLastLatLng() {
		// A zero latitude or longitude counts as no saved location, which is also what init reads
		// when nothing was stored.
		if (lastLat != 0f && lastLng != 0f) {
			return new LatLng(lastLat, lastLng);
		} else {
			return null;
		}
	}

	public static long getUsedMemoryKb() {
		return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
	}
	
	public static long getMaxMemoryMb() {
		return Runtime.getRuntime().maxMemory() / (1024 * 1024);
	}
	
	public static boolean isLowMemory() {
		boolean lowMemory = false;
		// Judged by the heap limit alone: a maximum below 97 MB counts as low, whatever is in use.
		if (getMaxMemoryMb() < 97) {
			lowMemory = true;
		}
		return lowMemory;
	}
	
	/**
	 * Writes the default values back to storage and to the cached fields, and clears the ObveFen
	 * user.
	 */
	public static void resetPreferences() {
		setCheckinCount(0);
		setCheckinMax(25);
		setFloatPref("last_lat", 0f);
		setFloatPref("last_lng", 0f);
		// setFloatPref does not touch the cached fields, so they are zeroed here to keep
		// getLastLatLng returning null.
		lastLat = 0f;
		lastLng = 0f;
		setLongPref("giftbox_unlock_time", 0L);
		setLongPref("next_reverted_giftbox_time", 0L);
		setIntPref("reverted_giftbox_count", 0);
		setBooleanPref("is_update_phone_number", false);
		ObveFen.getInstance().getUser().clear();
	}
}
