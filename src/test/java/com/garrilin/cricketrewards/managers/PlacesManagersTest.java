/*
 * Drives the places managers the way MainActivity does, against a fresh RewardsServer from
 * SdkServer.start for each test. PlacesRouter hands each places answer to its manager and counts
 * it by type, and router.await blocks until that count is reached, so the asserts after an await
 * see the handled answer. The managers and the session are singletons shared by all tests, so
 * start() puts their state back first.
 */
package com.garrilin.cricketrewards.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.garrilin.cricketrewards.SdkServer;
import com.garrilin.cricketrewards.model.request.params.FetchType;
import com.garrilin.cricketrewards.model.venue.Venue;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.ObveFen;
import com.obvefen.net.RequestType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rewardsserver.RewardsServer;

/** The places managers, each driven as MainActivity drives it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlacesManagersTest {
	private final ObveFen session = ObveFen.getInstance();
	private final VenueManager venueManager = VenueManager.getInstance();
	private final CheckInManager checkInManager = CheckInManager.getInstance();
	private RewardsServer server;
	private PlacesRouter router;
	
	/**
	 * A bare Location with only latitude and longitude set, made under the provider name "test".
	 */
	static Location at(double latitude, double longitude) {
		Location location = new Location("test");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
	
	/**
	 * A point a few meters from lordsVenue's coordinates, close enough for a check-in there to
	 * succeed.
	 */
	private final Location lords = at(51.5296, -0.1726);
	private final Venue lordsVenue = new Venue("lords", "Lord's Cricket Ground", 51.5297, -0.1727, 10);
	
	@Before
	public void start() throws Exception {
		server = SdkServer.start();
		router = PlacesRouter.register();
		// The managers are singletons: stopping, releasing and zeroing the timestamp undoes what
		// an earlier test left behind.
		checkInManager.stopTracking();
		checkInManager.release();
		venueManager.fetchTimestamp = 0L;
		// Cleared because the extension outlives each test, and
		// adUnitFetchAsksForTheAdUnitAndClearsIt sets it.
		session.getExtension().setAdUnitId("");
		// The max is held in a static field, which outlives each test's preferences.
		AppPreferences.setCheckinMax(25);
	}
	
	@After
	public void stop() {
		// Unregistered so that no later test has answers handled and counted by this router as
		// well as its own.
		router.remove();
		server.stop();
	}
	
	/** MainActivity.fetchVenues: one fetch at a time, through the timestamp. */
	private void fetch(Location location, FetchType type) {
		// A non-zero timestamp means a fetch is still unanswered, so the call is dropped. An INIT
		// fetch sends no venues, and any other type sends the ones CheckInManager holds.
		if (venueManager.fetchTimestamp == 0) {
			venueManager.requestVenues(location, type, type == FetchType.INIT ? null : checkInManager.getVenues());
			venueManager.fetchTimestamp = System.currentTimeMillis();
		}
	}
	
	/**
	 * Shows that a second fetch is dropped until the first is answered, and that the answer zeroes
	 * fetchTimestamp again.
	 */
	@Test
	public void fetchedVenuesReachCheckInManagerByDistanceAndReopenTheGate() {
		fetch(at(52.4560, -1.9020), FetchType.INIT);
		// Not sent: the first fetch is not answered yet.
		fetch(at(-37.8200, 144.9834), FetchType.UPDATE);
		router.await(RequestType.MP_FETCH_VENUE, 1);
		assertEquals(Arrays.asList("edgbaston"), new ArrayList<String>(checkInManager.getVenues().keySet()));
		assertEquals(0L, venueManager.fetchTimestamp);
		
		// Sent with the Edgbaston venue from the first answer, which comes back merged and ordered
		// nearest first from Lord's.
		fetch(lords, FetchType.UPDATE);
		router.await(RequestType.MP_FETCH_VENUE, 2);
		assertEquals(Arrays.asList("lords", "lords-tavern", "oval", "cricketers-kennington", "edgbaston"),
				new ArrayList<String>(checkInManager.getVenues().keySet()));
		assertEquals("Lord's Cricket Ground", checkInManager.getVenues().get("lords").getName());
		assertTrue(checkInManager.getVenues().get("lords").getDistance() < 20);
		// Kept from the first fetch and measured again from the second one's location.
		assertTrue(checkInManager.getVenues().get("edgbaston").getDistance() > 150000);
	}
	
	/**
	 * An ADUNIT fetch narrows the answer to the two venues of the set ad unit, then the ad unit id
	 * is emptied.
	 */
	@Test
	public void adUnitFetchAsksForTheAdUnitAndClearsIt() {
		session.getExtension().setAdUnitId("pub_pints");
		fetch(lords, FetchType.ADUNIT);
		router.await(RequestType.MP_FETCH_VENUE, 1);
		assertEquals(2, ((List<?>) session.getExtension().getPlacesResponse().get("venues")).size());
		assertEquals(Arrays.asList("lords-tavern", "cricketers-kennington"), new ArrayList<String>(checkInManager.getVenues().keySet()));
		assertEquals("", session.getExtension().getAdUnitId());
	}
	
	@Test
	public void refusedFetchKeepsTheVenuesAndReopensTheGate() {
		fetch(lords, FetchType.INIT);
		router.await(RequestType.MP_FETCH_VENUE, 1);
		Map<String, Venue> venues = checkInManager.getVenues();
		
		// A NaN latitude gets an answer with "errors". The manager keeps the very same venues map
		// and still reopens the gate.
		fetch(at(Double.NaN, 0), FetchType.UPDATE);
		router.await(RequestType.MP_FETCH_VENUE, 2);
		assertTrue(session.getExtension().getPlacesResponse().containsKey("errors"));
		assertSame(venues, checkInManager.getVenues());
		assertEquals(0L, venueManager.fetchTimestamp);
	}
	
	@Test
	public void fetchWithoutALocationReopensTheGate() {
		// No answer is awaited here: running the main looper's pending tasks alone sets
		// fetchTimestamp back to 0.
		fetch(null, FetchType.ADUNIT);
		assertTrue(venueManager.fetchTimestamp != 0);
		ShadowLooper.idleMainLooper();
		assertEquals(0L, venueManager.fetchTimestamp);
	}
	
	@Test
	public void checkInIsCountedAndItsResultReachesIsSuccessful() {
		// A check-in needs a signed-up user, so the account is registered through the SDK first.
		SdkServer.signUp("ann@example.com", "secret1");
		checkInManager.init(RuntimeEnvironment.getApplication());
		checkInManager.setLastLocation(lords);
		
		// checkIn returns true once the request is sent; the result and message are read only
		// after the router has handled the answer.
		assertTrue(checkInManager.checkIn(lordsVenue));
		router.await(RequestType.MP_CHECK_IN, 1);
		assertTrue(checkInManager.getCheckIn().isSuccessful());
		assertEquals("Checked in at Lord's Cricket Ground: +20 points.", checkInManager.getCheckIn().getMessage());
		assertEquals(1, AppPreferences.getCheckinCount());
		
		// Too far from the Oval: answered, not successful, not counted.
		assertTrue(checkInManager.checkIn(new Venue("oval", "The Oval", 51.4838, -0.1150, 5000)));
		router.await(RequestType.MP_CHECK_IN, 2);
		assertFalse(checkInManager.getCheckIn().isSuccessful());
		assertEquals(1, AppPreferences.getCheckinCount());
	}
	
	@Test
	public void checkInOverTheDailyMaxIsRefusedUntilTheNextDay() {
		SdkServer.signUp("bea@example.com", "secret1");
		checkInManager.setLastLocation(lords);
		// Set before init, so init runs with a daily max of 1, and the count set next is already
		// at that max.
		AppPreferences.setCheckinMax(1);
		checkInManager.init(RuntimeEnvironment.getApplication());
		AppPreferences.setCheckinCount(1);
		CheckIn before = checkInManager.getCheckIn();
		
		// Refused locally: false comes back and no new CheckIn replaces the old one.
		assertFalse(checkInManager.checkIn(lordsVenue));
		assertSame(before, checkInManager.getCheckIn());
		
		// Moving the stored day back by one makes the count look like the previous day's, so the
		// max no longer blocks.
		AppPreferences.setLongPref("daily_checkin_day", AppPreferences.getLongPref("daily_checkin_day") - 1);
		assertTrue(checkInManager.checkIn(lordsVenue));
		assertNotSame(before, checkInManager.getCheckIn());
		router.await(RequestType.MP_CHECK_IN, 1);
		assertEquals(1, AppPreferences.getCheckinCount());
		// Only one check-in reached the server, so the refused call sent nothing.
		assertEquals(1, router.count(RequestType.MP_CHECK_IN));
	}
	
	@Test
	public void checkInNeedsALocation() {
		// This test sets no last location, so checkIn refuses and returns false.
		assertFalse(checkInManager.checkIn(lordsVenue));
	}
	
	@Test
	public void trackingSendsOnlyWhileStartedAndEnabled() {
		checkInManager.setLastLocation(lords);
		checkInManager.setTrackingEnabled(true);
		// Neither of these two publishes counts: the first comes before startTracking, the second
		// while tracking is disabled.
		checkInManager.publishLocation(null, false);
		checkInManager.startTracking();
		checkInManager.setTrackingEnabled(false);
		checkInManager.publishLocation(lordsVenue, true);
		
		checkInManager.setTrackingEnabled(true);
		// Started and enabled, so this update is sent; its answer names no venue.
		checkInManager.updateLocation(lords, 5);
		router.await(RequestType.MP_TRACK, 1);
		assertEquals("", TrackingManager.getInstance().getAnswer().get("venue_id"));
		checkInManager.publishLocation(lordsVenue, true);
		checkInManager.pauseTracking();
		// Sent while paused: the single MP_TRACK counted at the end shows that this update sent
		// nothing.
		checkInManager.updateLocation(lords, 5);
		checkInManager.startTracking();
		checkInManager.stopTracking();
		checkInManager.startTracking();
		checkInManager.publishLocation(null, false);
		
		checkInManager.setTrackingEnabled(true);
		checkInManager.publishLocation(new Venue("oval", "The Oval", 51.4838, -0.1150, 5000), true);
		// Two MP_TRACK_SEEN answers in all, the last naming the Oval, with still only one
		// MP_TRACK.
		router.await(RequestType.MP_TRACK_SEEN, 2);
		assertEquals(1, router.count(RequestType.MP_TRACK));
		assertEquals("oval", TrackingManager.getInstance().getAnswer().get("venue_id"));
	}
	
	@Test
	public void distanceIsInWholeMeters() {
		// 0.01 degrees of latitude at the equator comes out as 1106 whole meters, and the same
		// point twice as 0.
		assertEquals(1106, checkInManager.getDistance(at(0, 0), at(0.01, 0)));
		assertEquals(0, checkInManager.getDistance(lords, lords));
	}
	
	@Test
	public void giftBoxAnswersAreKeptAndInfoKeepsTheUnlockTime() {
		GiftBoxManager giftBoxManager = GiftBoxManager.getInstance();
		// The first init runs before any sign-up. The second, after it, is followed by the
		// gift-box info answer awaited below.
		giftBoxManager.init(RuntimeEnvironment.getApplication());
		SdkServer.signUp("cy@example.com", "secret1");
		giftBoxManager.init(RuntimeEnvironment.getApplication());
		router.await(RequestType.MP_GIFTBOX_INFO, 1);
		assertEquals("no_giftbox", code(giftBoxManager.getAnswer()));
		
		session.getExtension().fetchGiftBox();
		router.await(RequestType.MP_FETCH_GIFTBOX, 1);
		// Gson reads a JSON number in an untyped map as a Double, hence the cast.
		double unlockTime = (Double) giftBox(giftBoxManager.getAnswer()).get("unlock_time");
		session.getExtension().claimGiftBox();
		router.await(RequestType.MP_CLAIM_GIFTBOX, 1);
		// Claiming before the unlock time is answered with the giftbox_locked error code.
		assertEquals("giftbox_locked", code(giftBoxManager.getAnswer()));
		session.getExtension().fetchGiftBoxInfo();
		router.await(RequestType.MP_GIFTBOX_INFO, 2);
		assertEquals(unlockTime, giftBox(giftBoxManager.getAnswer()).get("unlock_time"));
		// The preference holds the unlock time in whole seconds; for example, 90500 in the answer
		// is kept as 90.
		assertEquals((long) unlockTime / 1000, (long) AppPreferences.getLongPref("giftbox_unlock_time"));
		// Two info answers in all: the one after sign-up and the explicit fetch above.
		assertEquals(2, router.count(RequestType.MP_GIFTBOX_INFO));
	}
	
	@Test
	public void reportAnswerIsKept() {
		session.getExtension().report("oval", "closed");
		router.await(RequestType.MP_REPORT, 1);
		assertEquals(true, ReportManager.getInstance().getAnswer().get("reported"));
		// An empty reason is answered with the invalid_reason error code.
		session.getExtension().report("oval", "");
		router.await(RequestType.MP_REPORT, 2);
		assertEquals("invalid_reason", code(ReportManager.getInstance().getAnswer()));
	}
	
	private static Map<?, ?> giftBox(Map<String, Object> answer) {
		return (Map<?, ?>) answer.get("giftbox");
	}
	
	/**
	 * Reads errors.code. An answer without "errors" fails the test with a NullPointerException.
	 */
	private static Object code(Map<String, Object> answer) {
		return ((Map<?, ?>) answer.get("errors")).get("code");
	}
}
