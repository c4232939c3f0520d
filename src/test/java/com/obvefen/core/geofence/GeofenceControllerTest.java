/*
 * Runs the geofence controller under Robolectric against a local rewards server, feeding it
 * simulated GPS fixes and checking what a recording listener hears and which geofences
 * LocationServices holds. Each test starts with new singletons and a new server, and the host is
 * set before any fetch. After each fix the test idles the main looper, where fetch answers and
 * listener calls land. A shared clock spaces fixes a minute apart, and tests wind it back to send
 * a fix too soon.
 */
package com.obvefen.core.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFenError;
import com.obvefen.api.geofence.GeofenceListener;
import com.obvefen.api.geofence.GeofenceManager;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.api.geofence.data.TriggeredEvent;
import com.obvefen.api.geofence.service.GeofenceIntentService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rewardsserver.RewardsServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class GeofenceControllerTest {

    /**
     * Records what the controller tells its listener, so a test can count calls and read them in
     * order.
     */
    static class Recorder implements GeofenceListener {
        /**
         * Each update is kept as its list of event ids in the order given, so tests can compare it
         * with an expected ordering by distance.
         */
        final List<List<String>> updates = new ArrayList<>();
        final List<TriggeredEvent> triggered = new ArrayList<>();
        final List<ObveFenError> errors = new ArrayList<>();
        int started;
        int stopped;

        public void onGeofenceEventsUpdated(List<GeofenceEvent> events) { updates.add(ids(events)); }
        public void onGeofenceEventTriggered(TriggeredEvent event) { triggered.add(event); }
        public void onGeofenceServiceStarted() { started++; }
        public void onGeofenceServiceStopped() { stopped++; }
        public void onError(ObveFenError error) { errors.add(error); }
    }

    private static final double[] LORDS = { 51.5297, -0.1727 };
    private static final double[] OVAL = { 51.4837, -0.1150 };
    private static final double[] OLD_TRAFFORD = { 53.4568, -2.2869 };
    private static final double[] PACIFIC = { 0, -140 };

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private RewardsServer server;
    /**
     * Fix times in milliseconds; fix adds 60_000 before each use, so the first fix is stamped
     * 1_060_000.
     */
    private long time = 1_000_000;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        forgetInstances();
        server = RewardsServer.start(0);
        ObveFen.getInstance().setApplicationContext(app);
        ObveFen.getInstance().setHost(server.url());
    }

    @After
    public void tearDown() throws Exception {
        GeofenceController manager = GeofenceController.getInstance(app);
        if (manager.isStarted()) {
            manager.stop();
        }
        // Fetches still under way answer here, not in the next test's manager.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        server.stop();
    }

    /** Each test runs in a new application, so the singletons made for the last one go. */
    private static void forgetInstances() throws Exception {
        for (Class<?> type : new Class<?>[] { GeofenceController.class, GeofenceManager.class }) {
            // The singletons are reached through a private static field named instance; if either
            // class renames it, getDeclaredField throws and every test fails in setUp.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static List<String> ids(List<GeofenceEvent> events) {
        return events.stream().map(GeofenceEvent::getID).collect(Collectors.toList());
    }

    /** A GPS fix a minute after the last, so the fastest interval lets it through. */
    private void fix(double[] at) {
        time += 60_000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        location.setTime(time);
        // Elapsed realtime is the same clock in nanoseconds, e.g. 1_060_000 ms gives
        // 1_060_000_000_000 ns, so both stamps move on by the same minute.
        location.setElapsedRealtimeNanos(time * 1_000_000);
        // The shadow hands the fix to listeners registered with LocationManager; idling then runs
        // whatever they posted to the main looper.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private GeofenceController startAt(double[] at) {
        // Counts updates before starting, so the wait below needs exactly one new update, whatever
        // earlier steps left in the recorder.
        int updates = recorder.updates.size();
        GeofenceController manager = GeofenceController.getInstance(app);
        manager.start(recorder);
        // Runs what start posted to the main looper before the first fix arrives.
        ShadowLooper.idleMainLooper();
        fix(at);
        // The first update comes from a fetch answered on a background thread, so it has to be
        // waited for rather than read at once.
        Wait.until(() -> recorder.updates.size() == updates + 1);
        return manager;
    }

    private static List<String> registered() {
        // Request ids of the geofences now added, in the order the api keeps them.
        return LocationServices.GeofencingApi.getGeofences().stream().map(Geofence::getRequestId).collect(Collectors.toList());
    }

    @Test
    public void startConnectAndFixRegisterTheNearestEventsAndTellTheListener() {
        GeofenceManager api = GeofenceManager.getInstance(app);
        // Limits the fetch to the three events nearest the fix.
        api.setEventsCount(3);
        api.startGeofenceService(recorder);
        // The started call arrives synchronously, before any looper pass.
        assertEquals(1, recorder.started);
        ShadowLooper.idleMainLooper();
        fix(LORDS);
        Wait.until(() -> recorder.updates.size() == 1);

        List<String> nearest = Arrays.asList("lords", "lords-nursery-end", "the-oval");
        assertEquals(nearest, recorder.updates.get(0));
        // One more looper pass lets geofence registration that follows the update finish before
        // the list is read.
        ShadowLooper.idleMainLooper();
        assertEquals(nearest, registered());

        api.stopGeofenceService();
        ShadowLooper.idleMainLooper();
        assertEquals(1, recorder.stopped);
        // Stopping removes every geofence the controller added.
        assertTrue(registered().isEmpty());
    }

    @Test
    public void emptyFetchesCountAsRetriesUntilTheServiceStopsItself() {
        GeofenceController manager = GeofenceController.getInstance(app);
        // With two retries allowed, the asserts below show the first two empty fetches leave the
        // service running and the third stops it.
        manager.setDefaultRetryTimes(2);
        manager.start(recorder);
        ShadowLooper.idleMainLooper();
        fix(PACIFIC);
        fix(PACIFIC);
        assertTrue(manager.isStarted());
        fix(PACIFIC);
        assertFalse(manager.isStarted());
        assertEquals(1, recorder.stopped);
    }

    @Test
    public void theThirdRetryFetchesFromTheStoredUrl() {
        // Stores a working events URL where the controller reads its fallback, while the host
        // below points at a port where no server is expected to answer.
        app.getSharedPreferences("com.obvefen.geofence", Context.MODE_PRIVATE).edit()
                .putString("com.obvefen.geofence.eventsurl", server.url() + "/api/v1/apps/cricketrewards/geofence_events")
                .commit();
        ObveFen.getInstance().setHost("http://127.0.0.1:1");
        GeofenceController manager = GeofenceController.getInstance(app);
        manager.start(recorder);
        ShadowLooper.idleMainLooper();
        fix(LORDS);
        fix(LORDS);
        fix(LORDS);
        // The first two fixes fetch from the unreachable host; only the third uses the stored URL,
        // and it must yield exactly one update.
        Wait.until(() -> !recorder.updates.isEmpty());
        assertEquals(1, recorder.updates.size());
        assertEquals("lords", recorder.updates.get(0).get(0));
    }

    @Test
    public void aSmallMoveRefreshesDistancesAndAFarMoveFetchesAgain() throws Exception {
        startAt(LORDS);
        // A short move gives a second update straight away, reordered with the Oval first, without
        // waiting for a fetch.
        fix(OVAL);
        assertEquals(2, recorder.updates.size());
        assertEquals("the-oval", recorder.updates.get(1).get(0));
        // Gives any background fetch time to answer; the count staying at two shows the short move
        // fetched nothing.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(2, recorder.updates.size());

        // A long move gives an immediate reordered update and then a fetch, whose answer is the
        // fourth update.
        fix(OLD_TRAFFORD);
        assertEquals("old-trafford", recorder.updates.get(2).get(0));
        Wait.until(() -> recorder.updates.size() == 4);
        assertEquals("old-trafford", recorder.updates.get(3).get(0));
    }

    @Test
    public void theEventsMapIsSavedAndLoaded() throws Exception {
        startAt(LORDS);
        // A new controller has no events in memory, so the map read next must come from what the
        // first controller saved.
        forgetInstances();
        GeofenceEvent event = GeofenceController.getInstance(app).getEventsById().get("lords-nursery-end");
        assertEquals(GeofenceEvent.TriggerType.DWELL, event.getTriggerType());
        assertEquals(51.5310, event.getLatitude(), 0);
        assertEquals(60, event.getDelay());
        // All eight events fetched are saved, not just the ones near the fix.
        assertEquals(8, GeofenceController.getInstance(app).getEventsById().size());
    }

    /** After a restart the loaded events keep their geofences, and those no longer nearest go. */
    @Test
    public void loadedEventsAreRegisteredAgainAndTheFarOnesDropped() throws Exception {
        startAt(LORDS);
        GeofenceController.getInstance(app).stop();
        forgetInstances();
        // Set before the restart, so the eight loaded events are trimmed to the three nearest when
        // the new fix arrives.
        GeofenceController.getInstance(app).setMaxEvents(3);
        GeofenceController manager = startAt(LORDS);
        ShadowLooper.idleMainLooper();
        Set<String> nearest = new HashSet<>(Arrays.asList("lords", "lords-nursery-end", "the-oval"));
        assertEquals(nearest, new HashSet<>(registered()));
        assertEquals(nearest, manager.getEventsById().keySet());
    }

    @Test
    public void settersKeepTheirRanges() {
        GeofenceController manager = GeofenceController.getInstance(app);
        // Zero and both out-of-range intervals are ignored, as the counts and timings below show:
        // eight events arrive and the default fastest interval still holds.
        manager.setMaxEvents(0);
        manager.setFastestInterval(3_600_001);
        manager.setFastestInterval(-1);
        startAt(LORDS);
        assertEquals(8, manager.getEvents().size());
        manager.setMaxEvents(2);
        // Lowering the maximum trims the current events at once, without a new fix.
        assertEquals(2, manager.getEvents().size());
        // Winding back 59 s makes the next fix only 1 s after the last, so the fastest interval
        // drops it and the last location stays at Lord's.
        time -= 59_000;
        fix(OVAL);
        assertEquals(LORDS[0], manager.getLastLocation().getLatitude(), 0);

        manager.stop();
        // Zero is accepted, so the fix 1 s later in this half gets through.
        manager.setFastestInterval(0);
        manager.setDefaultRetryTimes(1);
        // One retry is kept and -2 is ignored: the first empty fetch leaves the service running
        // and the second stops it.
        manager.setDefaultRetryTimes(-2);
        manager.start(recorder);
        ShadowLooper.idleMainLooper();
        fix(PACIFIC);
        assertTrue(manager.isStarted());
        time -= 59_000;
        fix(PACIFIC);
        assertFalse(manager.isStarted());
    }

    @Test
    public void anErrorStatusReachesOnError() {
        GeofenceController manager = GeofenceController.getInstance(app);
        manager.start(recorder);
        // Status code 0 is success and reaches no listener; only the failing status becomes an
        // error carrying its message.
        manager.onResult(new Status(0, null));
        manager.onResult(new Status(1001, "Too many geofences."));
        assertEquals(1, recorder.errors.size());
        assertEquals("add_geofence_events_error", recorder.errors.get(0).getCode());
        assertEquals("Too many geofences.", recorder.errors.get(0).getMessage());
    }

    @Test
    public void aTransitionIntentReachesOnGeofenceEventTriggered() throws Exception {
        startAt(LORDS);
        ShadowLooper.idleMainLooper();
        Intent transition = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_DWELL)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS,
                        new ArrayList<>(Arrays.asList("lords-nursery-end", "gone")));
        LocationServices.GeofencingApi.getPendingIntent().send(app, 0, transition);
        // Sending the pending intent only queues a service start; Robolectric does not run it, so
        // the test builds the service from that intent and handles it directly.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GeofenceIntentService.class, started).create().handleIntent();
        // The triggered event reaches the listener through the main looper.
        ShadowLooper.idleMainLooper();

        assertEquals(1, recorder.triggered.size());
        assertEquals(GeofenceEvent.TriggerType.DWELL, recorder.triggered.get(0).getTriggerType());
        assertEquals(Arrays.asList("lords-nursery-end"), ids(recorder.triggered.get(0).getEvents()));
    }
}
