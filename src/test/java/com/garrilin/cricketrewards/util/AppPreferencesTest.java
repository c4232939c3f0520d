/*
 * Pins down AppPreferences' rules: count formatting and parsing, meters to miles, time-remaining
 * text from epoch seconds, and reading the last location back through init. The reset test alone
 * starts the server replacement, since it also checks that the SDK user is signed out.
 */
package com.garrilin.cricketrewards.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.garrilin.cricketrewards.SdkServer;
import com.google.android.gms.maps.model.LatLng;
import com.obvefen.api.ObveFen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewardsserver.RewardsServer;

/** AppPreferences' formatting, parsing, time, last location and reset rules. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
	/**
	 * Epoch seconds, the unit the time methods below take.
	 */
	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void formatsAndParsesCounts() {
		assertEquals("1,234,567", AppPreferences.formatCount(1234567));
		assertEquals("999", AppPreferences.formatCount(999));
		assertEquals(1234, AppPreferences.parseNumber("1,234"));
		// A decimal part is cut off, not rounded: 12.7 parses as 12.
		assertEquals(12, AppPreferences.parseNumber("12.7"));
		assertEquals(0, AppPreferences.parseNumber(""));
		// Empty and non-numeric text both parse as 0 rather than throwing.
		assertEquals(0, AppPreferences.parseNumber("many"));
	}

	@Test
	public void convertsMetersToMiles() {
		// A delta of 0 means the result is exactly 0.62 for 1000 m and exactly 1.0 for 1609 m.
		assertEquals(0.62, AppPreferences.metersToMiles(1000), 0);
		assertEquals(1.0, AppPreferences.metersToMiles(1609), 0);
		assertEquals("0.62 miles", AppPreferences.formatMiles("1000"));
		// formatMiles parses its text as a whole number, so "12.5" throws.
		assertThrows(NumberFormatException.class, () -> AppPreferences.formatMiles("12.5"));
	}

	@Test
	public void formatsTimeRemainingByRange() {
		assertEquals("", AppPreferences.formatTimeRemaining(now() - 5));
		// 90 s is under a minute. 3590 s is 59.8 minutes, shown as 59. 5000 s is about 1.4 hours,
		// shown as 1 hr.
		assertEquals("<1 min", AppPreferences.formatTimeRemaining(now() + 90));
		assertEquals("59 mins", AppPreferences.formatTimeRemaining(now() + 3590));
		assertEquals("1 hr", AppPreferences.formatTimeRemaining(now() + 5000));
		assertEquals("2 hrs", AppPreferences.formatTimeRemaining(now() + 7300));
		// 150 s gives 2 whole minutes, and a time already past gives 0, not a negative number.
		assertEquals(2, AppPreferences.minutesUntil(now() + 150));
		assertEquals(0, AppPreferences.minutesUntil(now() - 150));
	}

	@Test
	public void lastLatLngNeedsBothAxes() {
		AppPreferences.setFloatPref("last_lat", 51.5f);
		// A longitude of exactly 0 counts as unset, so getLastLatLng gives null even though a
		// latitude is stored.
		AppPreferences.setFloatPref("last_lng", 0f);
		// The stored values are read in by init, so it is called again after each change.
		AppPreferences.init(RuntimeEnvironment.getApplication());
		assertNull(AppPreferences.getLastLatLng());

		AppPreferences.setFloatPref("last_lng", -0.25f);
		AppPreferences.init(RuntimeEnvironment.getApplication());
		LatLng last = AppPreferences.getLastLatLng();
		assertEquals(51.5, last.latitude, 0);
		assertEquals(-0.25, last.longitude, 0);
	}

	/** Needs the SDK: signs a user up through the server replacement first. */
	@Test
	public void resetClearsPreferencesAndSdkUser() throws Exception {
		// The sign-up below goes through the SDK, which needs the server replacement running.
		RewardsServer server = SdkServer.start();
		try {
			SdkServer.signUp("reset@example.com", "secret123");
			// Each value is moved off its default so that the reset can be seen to change it back.
			AppPreferences.setCheckinMax(40);
			AppPreferences.setCheckinCount(3);
			AppPreferences.setFloatPref("last_lat", 51.5f);
			AppPreferences.setFloatPref("last_lng", -0.25f);
			AppPreferences.init(RuntimeEnvironment.getApplication());
			AppPreferences.setBooleanPref("is_update_phone_number", true);

			AppPreferences.resetPreferences();

			// Both the stored preference and the static field return to the default max of 25.
			assertEquals(25, AppPreferences.getIntPref("daily_checkin_max"));
			assertEquals(25, AppPreferences.getCheckinMax());
			assertEquals(0, AppPreferences.getCheckinCount());
			assertNull(AppPreferences.getLastLatLng());
			assertFalse(AppPreferences.getBooleanPref("is_update_phone_number"));
			// The reset also signs out the SDK user registered above.
			assertFalse(ObveFen.getInstance().getUser().isRegistered());
		} finally {
			server.stop();
		}
	}
}
