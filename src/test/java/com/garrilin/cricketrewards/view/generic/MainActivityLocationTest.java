package com.garrilin.cricketrewards.view.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.SdkServer;
import com.garrilin.cricketrewards.managers.VenueManager;
import com.garrilin.cricketrewards.model.venue.Venue;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.ObveFen;
import com.obvefen.api.geofence.GeofenceManager;
import com.obvefen.core.geofence.GeofenceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rewardsserver.RewardsServer;
import testsupport.Wait;

/** Location fixes drive the venues of the check-in page and the geofence service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLocationTest {
	private static final double[] LORDS = { 51.5296, -0.1726 };
	private static final double[] EDGBASTON = { 52.4560, -1.9020 };

	private final Application app = RuntimeEnvironment.getApplication();
	private RewardsServer server;
	private ActivityController<MainActivity> controller;
	private long time = 1_000_000;

	@Before
	public void signInWithLocation() throws Exception {
		server = SdkServer.start();
		SdkServer.signUp("fan@example.com", "secret1");
		AppPreferences.setBooleanPref("is_local_logged_in", true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		VenueManager.getInstance().fetchTimestamp = 0L;
		// The geofence singletons keep the application they were made with; each test has its own.
		for (Class<?> type : new Class<?>[] { GeofenceController.class, GeofenceManager.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void stop() {
		if (!controller.get().isDestroyed())
			controller.pause().stop().destroy();
		server.stop();
	}

	/** A GPS fix on the device, a minute after the last, so the fastest intervals let it through. */
	private void fix(double[] at) {
		time += 60_000;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(at[0]);
		location.setLongitude(at[1]);
		location.setAccuracy(5);
		location.setTime(time);
		location.setElapsedRealtimeNanos(time * 1_000_000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the main screen at the fix and goes to the Check In tab, which starts the location service. */
	private MainActivity openCheckInAt(double[] at) {
		fix(at);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.tabHost.setCurrentTab(3);
		return main;
	}

	private static List<String> shownVenues(MainActivity main) {
		ListView list = main.findViewById(R.id.map_venue_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Venue) list.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void venuesNearTheFixAreShownAndAFarMoveRefreshesThem() {
		MainActivity main = openCheckInAt(LORDS);
		Wait.until(() -> shownVenues(main).size() == 4);
		assertEquals("Lord's Cricket Ground", shownVenues(main).get(0));

		fix(EDGBASTON);
		Wait.until(() -> shownVenues(main).size() == 1);
		assertEquals(Arrays.asList("Edgbaston"), shownVenues(main));
	}

	/** An ad unit tapped before the venues are in goes out with the first fetch, and is done with. */
	@Test
	public void adUnitTappedBeforeTheVenuesGoesOutWithTheFirstFetch() {
		ObveFen.getInstance().getExtension().setAdUnitId("pub_pints");
		MainActivity main = openCheckInAt(LORDS);
		Wait.until(() -> !shownVenues(main).isEmpty());
		assertEquals(Arrays.asList("The Lord's Tavern", "The Cricketers, Kennington"), shownVenues(main));
		assertEquals("", ObveFen.getInstance().getExtension().getAdUnitId());
	}

	/**
	 * Back from the background, the Check In tab opened while the client still connects shows the
	 * venues once it has, and later fixes on that tab still move them.
	 */
	@Test
	public void locationWorksAgainAfterComingBack() {
		fix(LORDS);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		controller.pause().stop().restart().start().resume();
		main.tabHost.setCurrentTab(3);
		Wait.until(() -> shownVenues(main).size() == 4);

		controller.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		fix(EDGBASTON);
		Wait.until(() -> shownVenues(main).size() == 1);
	}

	@Test
	public void geofenceServiceStartsWithTheStoredCountAndStopsOnDestroy() {
		AppPreferences.setBooleanPref("geofence_enable", true);
		AppPreferences.setIntPref("geofence_events_count", 2);
		openCheckInAt(LORDS);
		GeofenceController service = GeofenceController.getInstance(app);
		assertTrue(service.isStarted());
		ShadowLooper.idleMainLooper();
		fix(LORDS);
		Wait.until(() -> !service.getEvents().isEmpty());
		assertEquals(2, service.getEvents().size());

		controller.pause().stop().destroy();
		assertFalse(service.isStarted());
	}
}
