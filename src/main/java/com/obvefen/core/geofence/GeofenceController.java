package com.obvefen.core.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFenError;
import com.obvefen.api.geofence.GeofenceListener;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.api.geofence.data.TriggeredEvent;
import com.obvefen.api.geofence.service.GeofenceIntentService;
import com.obvefen.core.OfflineFetcher;
import com.obvefen.network.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * GeofenceController
 * <p/>
 * An implementation of geofence manager 
 *
 */
public class GeofenceController implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, LocationListener {
    private static final String TAG_GEOFENCE = "ObveFen.Geofence";
    private static final String GEOFENCE_STORAGE_NAME = "com.obvefen.geofence";
    private static final String GEOFENCE_SERVICE_ENABLED = "com.obvefen.geofence.started";
    private static final String GEOFENCE_DEBUG_MODE = "com.obvefen.geofence.debugmode";
    private static final String GEOFENCE_EVENTS_URL = "com.obvefen.geofence.eventsurl";
    private static final String GEOFENCE_EVENT_LIST = "com.obvefen.geofence.events";
    /**
     * 1,609,000 m is 1,609 km. It is sent as the fetch radius, used as the parse cutoff, and
     * returned as the distance when no location is known.
     */
    private static final int FETCH_RADIUS = 1609000;               // in meters
    private static final int DEFAULTGEOFENCECOUNT = 1000;          // max number of events requested per fetch
    private static final int MAX_EVENTS_EXCEEDING_LIMIT = 1000;    // max number of events kept after sorting
    /**
     * Only the retry whose count equals exactly 3 uses eventsUrl; every other fetch passes a null
     * url.
     */
    private static final int ALTERNATIVE_URL_RETRY_TIMES = 3;      // retry on which the stored events url is used

    private static GeofenceController instance;     // singleton instance
    private Context context;                       // application context
    private GoogleApiClient googleApiClient;      // Provides the entry point to Google location services
    private PendingIntent pendingIntent;           // A pending intent that delivers geofence batch intents
    private List<Geofence> geofenceList = new ArrayList<>();  // Stores Google geofences to be monitored
    private boolean intentRegistered;              // Flag that is toggled on each successful geofence request
    private List<GeofenceEvent> events = new ArrayList<>();  // Stores geofence events from server
    /**
     * Keyed by event ID and kept in step with geofenceList, since updateGeofences adds to and
     * removes from both together.
     */
    private Map<String, GeofenceEvent> eventsById = new LinkedTreeMap<>();
    private Location lastLocation;                 // Stores the most recent location
    private Location destLocation;                 // Stores the location to compute distance between objects
    private Location lastFetchLocation;            // The location where the client last time fetch geofence events
    private Location lastRefreshLocation;          // The location where the client last time refreshed geofence events
    /**
     * Nonzero while a request is outstanding; requestEvents sets it and onEventsResponse clears
     * it.
     */
    private Long lastResponseTime = 0L;            // The time when the last events request was sent; reset when the response is received
    /**
     * Caps both getEvents and the number of registered geofences; stop() puts it back to 50,
     * dropping any setMaxEvents value.
     */
    private int maxEvents = 50;                    // The max number of events monitored at a time
    private float farthestDistance;                // The distance from user location to the furthest geofence event
    private float averageDistance;                 // The average distance from user's location to within-range geofence events

    private boolean started;                       // Flag to indicate if geofence listener is started
    private boolean debugMode;                     // Flag to indicate whether geofence debug mode is enabled
    private String eventsUrl;                      // The stored url used to fetch geofence events on a retry
    private GeofenceListener listener;             // Internal callback that allows communication with application

    private long startTime;                        // The time when the service started

    private long updateInterval = 180000; // 3 minutes
    private long fastestInterval = 30000; // 30 seconds
    /**
     * Empty-list fetches allowed before the service stops itself; -1 never equals retryCount, so
     * it never stops.
     */
    private int defaultRetryTimes = 50;
    /**
     * Counts fetches made while events is empty; only start() resets it.
     */
    private int retryCount = 0;

    /**
     * Creates a singleton instance of geofence manager
     */
    private GeofenceController(Context ctx) {
        // loadState reads preferences through context, so context must be set first.
        context = ctx;

        loadState();

        // Always null here, so every construction builds a client.
        if (googleApiClient == null) {
            buildClient();
        }
    }

    /**
     * Returns null when geofencing is unavailable, so callers must check. Only the first
     * successful call uses its context; later calls return the existing instance.
     */
    public static GeofenceController getInstance(Context context) {
        if (!GeofenceAvailability.isAvailable()) {
            if (Log.isLoggable(TAG_GEOFENCE, Log.ERROR)) {
                Log.e(TAG_GEOFENCE, "ObveFen Geofence feature needs Google Play Services, please make sure Google Play Services are in the dependency!");
            }

            return null;
        }

        if (instance == null) {
            instance = new GeofenceController(context);
        }

        return instance;
    }

    /**
     * Geofence services start
     */
    public void start(GeofenceListener listener) {
        // Reset on every call, even when already started, so calling start again grants a fresh
        // set of retries.
        retryCount = 0;

        // The listener is set only on the first start; calling again while started keeps the old
        // one.
        if (!started) {
            updateListener(listener);
            started = true;
            saveBoolean(GEOFENCE_SERVICE_ENABLED, true);

            startTime = System.currentTimeMillis();

            if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                Log.d(TAG_GEOFENCE, "Geofence service is starting.");
            }
        }

        // Clear and then register OS Geofences
        if (googleApiClient.isConnected()) {
            if (!geofenceList.isEmpty()) {
                removeGeofences();
                addGeofences();
            }
        } else {
            connectClient();
        }

        // Fires on every call, not only on the first start.
        notifyServiceStarted();
    }

    /**
     * Geofence services stop
     */
    public void stop() {
        // Must run before disconnectClient, because removeGeofences skips the removal whenever the
        // client fails its isConnected() check.
        removeGeofences();
        disconnectClient();
        started = false;
        saveBoolean(GEOFENCE_SERVICE_ENABLED, false);
        // Only in-memory state is cleared; the events saved in preferences stay.
        eventsById.clear();
        events.clear();
        geofenceList.clear();
        maxEvents = 50;
        notifyServiceStopped();
    }

    /**
     * Returns geofence started state
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Sets geofence started state
     */
    public void setStarted(boolean value) {
        // Only sets and stores the flag; it does not connect, register geofences or notify the
        // listener.
        started = value;
        saveBoolean(GEOFENCE_SERVICE_ENABLED, value);
    }

    /**
     * Sets geofence debug mode state
     */
    public void setDebugMode(boolean value) {
        debugMode = value;
        saveBoolean(GEOFENCE_DEBUG_MODE, debugMode);
    }

    /**
     * Returns geofence debug mode state
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Returns geofence events list
     */
    public List<GeofenceEvent> getEvents() {
        // Past maxEvents this is a subList view backed by events; otherwise it is the list itself,
        // not a copy.
        return events.size() > maxEvents ? events.subList(0, maxEvents) : events;
    }

    /**
     * Returns geofence events map
     */
    public Map<String, GeofenceEvent> getEventsById() {
        return eventsById;
    }
    
    /**
     * Returns the most recent location
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Updates the geofence listener. The existing listener will be
     * replaced if a new one is not null.
     *
     * @param value The new listener being updated
     */
    private void updateListener(GeofenceListener value) {
        // Cleared so getPendingIntent builds a new one for the next request.
        pendingIntent = null;

        if (value != null) {
            listener = value;
        }
    }

    public void setListener(GeofenceListener value) {
        listener = value;
    }

    /**
     * Requests a connection to the GoogleApiClient
     */
    private void connectClient() {
        googleApiClient.connect();
    }

    /**
     * Disconnects the GoogleApiClient
     */
    private void disconnectClient() {
        googleApiClient.disconnect();
    }

    /**
     * Handles events request response
     * @param response the response data
     */
    public void onEventsResponse(ApiResponse response) {
        // With a null context the response is dropped.
        if (context != null) {
            synchronized (this) {
                lastResponseTime = 0L;
            }

            if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                long current = System.currentTimeMillis();
                Log.d(TAG_GEOFENCE, String.format("Events list response received from server. Interval from service started: %d ms", current - startTime));
            }

            // Parsing runs on a background thread; processEvents then runs in onPostExecute on the
            // main thread.
            new EventsFetchTask(this).execute(response);
        }
    }

    /**
     * Parses fetched events and filters out events out of range
     * @param response the response containing events list
     * @return the generated events list
     */
    List<GeofenceEvent> parseEvents(ApiResponse response) {
        List<GeofenceEvent> events = new ArrayList<>();

        if (response != null) {
            // Each top-level key is a trigger type whose value is an array of item arrays.
            for (Iterator<String> it = response.keys(); it.hasNext(); ) {
                String triggerType = it.next();
                JSONArray json = (JSONArray)response.get(triggerType);
                if (json != null) {
                    for (int i = 0; i < json.length(); i++) {
                        JSONArray item = json.optJSONArray(i);
                        float distance = computeDistance(item);
                        // Only items strictly closer than FETCH_RADIUS are kept; with no
                        // lastLocation, none are.
                        if (item != null && isWithinRange(distance)) {
                            events.add(new GeofenceEvent(triggerType, item, distance));
                        }
                    }
                }
            }

            if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                long currentTime = System.currentTimeMillis();
                Log.d(TAG_GEOFENCE, String.format("All geofence events within distance generated, size: %d. Interval from service started: %d ms", this.events.size(), currentTime - startTime));
            }
        }

        // The result is unsorted and uncapped; processEvents sorts and trims it.
        return events;
    }

    /**
     * Processes parsed events and updates geofence event list
     * @param events the events list to be processed
     */
    void processEvents(List<GeofenceEvent> events) {
        // Sort the locations by distance
        Collections.sort(events, new DistanceComparator(this));

        // Sorting is ascending, so trimming keeps the 1000 nearest events.
        if (events.size() > MAX_EVENTS_EXCEEDING_LIMIT) {
            events = events.subList(0, MAX_EVENTS_EXCEEDING_LIMIT);
        }

        // A fresh list, so this.events never aliases the caller's list or subList view.
        this.events = new ArrayList<>();
        this.events.addAll(events);

        if (!this.events.isEmpty()) {
            // After sorting, the last element has the largest distance; an empty result keeps the
            // previous value.
            farthestDistance = this.events.get(this.events.size() - 1).getDistance();
        }

        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            long currentTime = System.currentTimeMillis();
            Log.d(TAG_GEOFENCE, String.format("Sorted events list generated! Farthest distance: %f m. Interval from service started: %d ms", farthestDistance, currentTime - startTime));
        }

        // Passes the trimmed list, which holds the same elements as this.events.
        updateGeofences(events);
    }

    /**
     * Updates in service geofence event list
     * @param events the events to be added to in service geofence events
     */
    private void updateGeofences(List<GeofenceEvent> events) {
        if (googleApiClient != null) {
            // Updates the in service geofence events list
            List<GeofenceEvent> subevents = events;
            // Only the nearest maxEvents events become geofences.
            if (events.size() > maxEvents) {
                subevents = events.subList(0, maxEvents);
            }

            if (!subevents.isEmpty()) {
                Set<String> necessary = new HashSet<>();
                int sum = 0;
                for (GeofenceEvent event : subevents) {
                    String id = event.getID();
                    // Geofences are built only for IDs not yet in eventsById; events already
                    // present keep their existing geofence.
                    if (!this.eventsById.containsKey(id)) {
                        geofenceList.add(toGoogleGeofence(event));
                        this.eventsById.put(id, event);
                    }

                    necessary.add(id);
                    // sum is an int, so each += truncates: adding 100.7 and then 200.6 gives 100,
                    // then 300.
                    sum += event.getDistance();
                }

                // Drops geofences whose IDs are no longer among the nearest maxEvents, keeping
                // geofenceList and eventsById matched.
                for (Iterator<Geofence> it = geofenceList.iterator(); it.hasNext(); ) {
                    String id = it.next().getRequestId();
                    if (!necessary.contains(id)) {
                        it.remove();
                        this.eventsById.remove(id);
                    }
                }

                // Integer division: a sum of 300 over 2 events gives 150. An empty subevents
                // leaves averageDistance unchanged.
                averageDistance = sum / subevents.size();
            }

            if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                long currentTime = System.currentTimeMillis();
                Log.d(TAG_GEOFENCE, String.format("In service geofence events list updated! size: %d, average distance: %f m. Interval from service started: %d ms", geofenceList.size(), averageDistance, currentTime - startTime));
            }

            // The whole list is removed and added again, not just the changes; both calls report
            // through onResult(Status).
            if (!geofenceList.isEmpty()) {
                removeGeofences();
                addGeofences();
            }

            // Saves and notifies even when no geofence changed.
            saveEvents();
            notifyEventsUpdated();
        }
    }

    /**
     * Determines if creating a geofence for a specified place is a good idea
     *
     * @param distance The computed distance from location to the user's location
     * @return true if the location is within range; false otherwise.
     */
    private boolean isWithinRange(float distance) {
        // The comparison is strict, so an item exactly at FETCH_RADIUS is out of range.
        return distance < FETCH_RADIUS;
    }

    /**
     * Computes the distance from user's last location to the item location
     * @param item the item to be used to calculate distance
     * @return the distance from user's location to item location
     */
    private float computeDistance(JSONArray item) {
        // Index 0 is latitude and index 1 is longitude; optDouble gives NaN for a missing value.
        return lastLocation == null ? FETCH_RADIUS : computeDistance(item.optDouble(0), item.optDouble(1));
    }

    private float computeDistance(double latitude, double longitude) {
        // Overwrites the shared destLocation field on each call.
        destLocation = new Location("dest");
        destLocation.setLatitude(latitude);
        destLocation.setLongitude(longitude);

        // The distance is in meters, as Location.distanceTo returns.
        return destLocation.distanceTo(lastLocation);
    }

    /**
     * Determines if user has moved far enough from the last fetch location, this is to reduce the frequency of geofence list item fetch.
     * @param location the current location
     * @return true if user location is far from a previous location to fetch geofence events
     */
    private boolean isFarFromFetchLocation(Location location) {
        // The refetch threshold is half the farthest kept distance: with farthestDistance at 10000
        // m, moving more than 5000 m triggers a fetch. False before the first fetch.
        return lastFetchLocation != null && location.distanceTo(lastFetchLocation) > farthestDistance / 2.0f;
    }

    /**
     * Fetches geofence list events from server
     * @param location the user's current location
     */
    private void fetchEvents(Location location) {
        // Request geofence events
        requestEvents(location, FETCH_RADIUS, DEFAULTGEOFENCECOUNT);
    }

    /**
     * Uses OfflineFetcher to fetch geofence events
     * @param location the location to be used to fetch geofence events
     * @param radius the radius within which the event will be fetched
     * @param max the max number of events will be returned
     */
    private void requestEvents(Location location, int radius, int max) {
        // Marks a request as outstanding until onEventsResponse clears it.
        lastResponseTime = System.currentTimeMillis();

        String url = null;
        // On the third retry, context is passed to ObveFen before the stored url is used.
        if (retryCount == ALTERNATIVE_URL_RETRY_TIMES && events.isEmpty()) {
            ObveFen.getInstance().setApplicationContext(context);
            url = eventsUrl;
        }

        Log.d(TAG_GEOFENCE, String.format("Offline url: %s", url));
        OfflineFetcher.getInstance().fetchGeofenceEvents(location, radius, max, url);
    }

    /**
     * Determines if user has moved far enough from the last refresh geofence events location, this is to reduce the frequency of geofence list item refresh.
     * @param location the user's current location
     * @return true if user has moved far enough from last refresh location, false otherwise.
     */
    private boolean isFarFromRefreshLocation(Location location) {
        // The threshold is half the average distance, capped at 200 m: an average of 150 gives 75
        // m, and 1000 gives 200 m. False before the first fetch.
        return lastRefreshLocation != null && location.distanceTo(lastRefreshLocation) > Math.min(averageDistance / 2.0f, 200);
    }

    /**
     * Refresh geofence events distance
     * @param location the user's current location
     */
    private void refreshEventDistances(Location location) {
        List<GeofenceEvent> subevents = new ArrayList<>();

        // Recalculate geofence event distances
        for (GeofenceEvent event : events) {
            // Distances are updated in place on the existing event objects before sorting again.
            event.setDistance(location.distanceTo(event.getLocation()));
        }

        subevents.addAll(events);

        // Sorts, trims and registers geofences again from the new distances, as after a fetch.
        processEvents(subevents);
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    private synchronized void buildClient() {
        // This object receives the client's callbacks through the onConnected(...),
        // onConnectionSuspended(...) and onConnectionFailed(...) overrides below.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void requestLocationUpdates() {
        LocationRequest request = new LocationRequest();
        request.setInterval(updateInterval);
        request.setFastestInterval(fastestInterval);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        try {
            // Location changes arrive at onLocationChanged(Location); a missing permission surfaces as
            // SecurityException.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
        } catch (SecurityException e) {
            handlePermissionError(e);
        }
    }

    /**
     * Receives callback when GoogleApiClient successfully connects
     * @param connectionHint connection hint
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            long current = System.currentTimeMillis();
            Log.d(TAG_GEOFENCE, String.format("Connected to GoogleApiClient. Interval from service started: %d ms", current - startTime));
        }

        // Lazy location update is requested.
        // Place queries will be performed via normal movements only or via aggressive queries if no places have been loaded
        try {
            // Seeds lastLocation before any update arrives, so parsed events can be measured.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            requestLocationUpdates();
        } catch (SecurityException e) {
            handlePermissionError(e);
        }
    }

    /**
     * Receives callback when GoogleApiClient connection has failed
     *
     * @param result The connection result
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            long current = System.currentTimeMillis();
            Log.d(TAG_GEOFENCE, String.format("Connection failed: ConnectionResult.getErrorCode() = %d. Interval from service started: %d ms", result.getErrorCode(), current - startTime));
        }
    }

    /**
     * Receives callback when GoogleApiClient connection has been suspended
     *
     * @param cause The suspension cause
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            long current = System.currentTimeMillis();
            Log.d(TAG_GEOFENCE, String.format("GoogleApiClient service is suspended. Interval from service started: %d ms", current - startTime));
        }
    }

    /**
     * Receives callback when location has changed
     *
     * @param location The current user location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Null locations are logged and ignored without touching retry state.
        if (location == null) {
            Log.e(TAG_GEOFENCE, "Location is null");
            return;
        }

        lastLocation = location;

        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            long currentTime = System.currentTimeMillis();
            Log.d(TAG_GEOFENCE, String.format("OnLocationChanged: latitude: %f, longitude %f. Interval from service started: %d ms", location.getLatitude(), location.getLongitude(), currentTime - startTime));
        }

        if (events.isEmpty()) {
            // With defaultRetryTimes at 0, the first empty update stops at once with no fetch;
            // with 50, fifty fetches run and the next empty update stops.
            if (retryCount == defaultRetryTimes) {
                if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                    Log.d(TAG_GEOFENCE, String.format(Locale.US, "Geofence events list is still empty after %d times, assume either there's no event on server, or user is too far away from any nearby events. Stopping geofence service until restart service.", defaultRetryTimes));
                }
                // stop() leaves retryCount as it is, so only start() allows fetching again.
                stop();
            } else {
                ++retryCount;
                if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                    Log.d(TAG_GEOFENCE, String.format(Locale.US, "Geofence events list is empty! Fetch started. %d retry.", retryCount));
                }
                // Both reference points move here, so later distance checks measure from this
                // fetch.
                fetchEvents(location);
                lastFetchLocation = location;
                lastRefreshLocation = location;
            }
        } else {
            // The fetch and refresh checks are independent; both may run on one update, and a
            // fetch does not move lastRefreshLocation.
            if (isFarFromFetchLocation(location)) {
                if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                    Log.d(TAG_GEOFENCE, "Moved far enough from last fetch location! Starting places fetch request.");
                }
                fetchEvents(location);
                lastFetchLocation = location;
            }

            if (isFarFromRefreshLocation(location)) {
                if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                    Log.d(TAG_GEOFENCE, "Moved far enough from last refresh geofence events location! Updating in service geofence events.");
                }
                refreshEventDistances(location);
                lastRefreshLocation = location;
            }
        }
    }

    /**
     * Builds and returns a GeofencingRequest.
     */
    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The geofencing service triggers an enter notification
        // when the geofence is added and the device is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofenceList);

        return builder.build();
    }

    /**
     * Adds geofences, which sets alerts to be notified when the device enters or exits one of the specified geofences.
     */
    private void addGeofences() {
        // When the check fails, nothing is registered and no status callback follows.
        if (!googleApiClient.isConnected()) {
            if (Log.isLoggable(TAG_GEOFENCE, Log.ERROR)) {
                Log.e(TAG_GEOFENCE, "Google Api HttpClient is not connected.");
            }
            return;
        }

        try {
            LocationServices.GeofencingApi.addGeofences(googleApiClient, buildGeofencingRequest(), getPendingIntent()).setResultCallback(this);
        } catch (SecurityException e) {
            handlePermissionError(e);
        }
    }

    /**
     * Removes geofences, which stops further notifications when the device enters or exits previously registered geofences.
     */
    private void removeGeofences() {
        if (!googleApiClient.isConnected()) {
            if (Log.isLoggable(TAG_GEOFENCE, Log.ERROR)) {
                Log.e(TAG_GEOFENCE, "Google Api HttpClient is not connected.");
            }
            return;
        }

        try {
            LocationServices.GeofencingApi.removeGeofences(googleApiClient, getPendingIntent()).setResultCallback(this);
        } catch (SecurityException e) {
            handlePermissionError(e);
        }
    }

    private void handlePermissionError(SecurityException e) {
        if (Log.isLoggable(TAG_GEOFENCE, Log.ERROR)) {
            Log.e(TAG_GEOFENCE, "INVALID location permission. You need to use ACCESS_FINE_LOCATION with geofence", e);
        }

        notifyError(new ObveFenError(ObveFenError.Type.PermissionError, "missing_location_permission", "Please add ACCESS_FINE_LOCATION permission to use geofence service!", null));
    }

    /**
     * Callback after calling addGeofences() or removeGeofences().
     *
     * @param status The status of the request.
     */
    @Override
    public void onResult(Status status) {
        // Flips on every success, so a remove followed by an add returns it to its prior value.
        if (status.isSuccess()) {
            intentRegistered = !intentRegistered;
        } else {
            String errorMessage = GeofenceErrors.errorMessage(status.getStatusCode());

            if (Log.isLoggable(TAG_GEOFENCE, Log.ERROR)) {
                Log.e(TAG_GEOFENCE, "Error on handling geofence intent: " + errorMessage);
            }

            notifyError(new ObveFenError(ObveFenError.Type.Unknown, "add_geofence_events_error", status.getStatusMessage(), null));
        }
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location services issues the Intent inside this PendingIntent
     * whenever a geofence transition occurs for the current list of geofences.
     *
     * @return The PendingIntent used for geofence service callback
     */
    private PendingIntent getPendingIntent() {
        // Request code 0 and the same service Intent give an equal PendingIntent on each call, so
        // a removal matches the geofences added earlier.
        return pendingIntent != null ? pendingIntent : PendingIntent.getService(context,
                0,
                new Intent(context, GeofenceIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Generates instance of Google Geofence
     *
     * @param event The geofence to convert
     * @return The converted Google geofence
     */
    private Geofence toGoogleGeofence(GeofenceEvent event) {
        String id = event.getID();
        GeofenceEvent.TriggerType type = event.getTriggerType();

        Geofence.Builder builder = new Geofence.Builder();
        // getDelay() is multiplied by 1000: a delay of 30 becomes 30000.
        builder.setRequestId(id).setCircularRegion(event.getLatitude(), event.getLongitude(), (float) event.getRadius())
                .setLoiteringDelay(event.getDelay() * 1000).setNotificationResponsiveness(10000)
                .setExpirationDuration(43200000L);
        switch (type) {
            case EXIT:
                builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT);
                break;
            case DWELL:
                builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL);
                break;
            // Any trigger type other than EXIT and DWELL registers as ENTER.
            default:
                builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
                break;
        }

        return builder.build();
    }

    /**
     * Notifies application that events list is updated
     */
    private void notifyEventsUpdated() {
        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            Log.d(TAG_GEOFENCE, "Geofence events list updated!");
        }

        // Without a listener, notifications are dropped silently.
        if (listener != null) {
            listener.onGeofenceEventsUpdated(getEvents());
        }
    }

    /**
     * Notifies application that a geofence trigger is triggered
     */
    public void notifyEventTriggered(TriggeredEvent event) {
        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            Log.d(TAG_GEOFENCE, "Notify geofence event is triggered!");
        }

        if (listener != null) {
            listener.onGeofenceEventTriggered(event);
        }
    }

    /**
     * Notifies application that geofence services are started
     */
    private void notifyServiceStarted() {
        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            Log.d(TAG_GEOFENCE, "Notify geofence service started!");
        }

        if (listener != null) {
            listener.onGeofenceServiceStarted();
        }
    }

    /**
     * Notifies application that geofence services are stopped
     */
    private void notifyServiceStopped() {
        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            Log.d(TAG_GEOFENCE, "Notify geofence service stopped!");
        }

        if (listener != null) {
            listener.onGeofenceServiceStopped();
        }
    }

    /**
     * Notifies application that an error occurred when service is running
     *
     * @param error The occurred error
     */
    private void notifyError(ObveFenError error) {
        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            Log.d(TAG_GEOFENCE, "Notify geofence error! " + error.getMessage());
        }

        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Saves boolean type geofence data
     * @param key the key associated with the value
     * @param value the boolean data to be saved
     */
    private void saveBoolean(String key, boolean value) {
        // apply() writes in the background; the preferences file is private to the app.
        SharedPreferences preferences = context.getSharedPreferences(GEOFENCE_STORAGE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Saves in service events map
     */
    private void saveEvents() {
        SharedPreferences preferences = context.getSharedPreferences(GEOFENCE_STORAGE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Only eventsById is stored; loadState builds geofenceList from it, and events is not
            // restored.
            editor.putString(GEOFENCE_EVENT_LIST, new com.google.gson.Gson().toJson(eventsById));

            editor.apply();
        }
    }

    /**
     * Load geofence states
     */
    private void loadState() {
        SharedPreferences preferences = context.getSharedPreferences(GEOFENCE_STORAGE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Missing values default to false, and eventsUrl to null.
            started = preferences.getBoolean(GEOFENCE_SERVICE_ENABLED, false);
            debugMode = preferences.getBoolean(GEOFENCE_DEBUG_MODE, false);

            eventsUrl = preferences.getString(GEOFENCE_EVENTS_URL, null);

            String data = preferences.getString(GEOFENCE_EVENT_LIST, "");
            eventsById = new com.google.gson.Gson().fromJson(data, new EventsTypeToken(this).getType());

            // Falls back to an empty map when deserialization yields null.
            if (eventsById == null) {
                eventsById = new LinkedTreeMap<>();
            }
            // Each loaded event gets its geofence back, so geofenceList stays in step with
            // eventsById.
            for (GeofenceEvent event : eventsById.values()) {
                geofenceList.add(toGoogleGeofence(event));
            }
        }
    }

    public void clearEvents() {
        // Replaces only events; eventsById and geofenceList are left as they are.
        events = new ArrayList<>();
    }

    public void setMaxEvents(int max) {
        // Zero and negative values are ignored; a new cap applies from the next updateGeofences or
        // getEvents.
        if (max > 0) {
            maxEvents = max;

            if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                Log.d(TAG_GEOFENCE, String.format(Locale.US, "Geofence events count sets to: %d.", maxEvents));
            }
        }
    }

    public void setUpdateInterval(long interval) {
        // Accepts 0 to 3600000 inclusive; rejected values keep the current interval. The value is
        // used only when requestLocationUpdates next runs.
        if (interval < 0 || interval > 3600_000 /* 1 hour */) {
            if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                Log.d(TAG_GEOFENCE, "Geofence location update interval sets failed! Will use system default value.");
            }
            return;
        }

        updateInterval = interval;

        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            Log.d(TAG_GEOFENCE, String.format(Locale.US, "Geofence location update interval sets to: %d.", updateInterval));
        }
    }

    public void setFastestInterval(long interval) {
        // Same range; rejected values keep the current fastest interval.
        if (interval < 0 || interval > 3600_000 /* 1 hour */) {
            if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                Log.d(TAG_GEOFENCE, "Geofence fastest location update interval sets failed! Will use system default value.");
            }
            return;
        }

        fastestInterval = interval;

        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            Log.d(TAG_GEOFENCE, String.format(Locale.US, "Geofence fastest location update interval sets to: %d.", fastestInterval));
        }
    }

    public void setDefaultRetryTimes(int times) {
        // -1 is accepted and disables the self-stop, since retryCount is never negative.
        if (times < -1) {
            if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
                Log.d(TAG_GEOFENCE, "Geofence default retry times sets failed! Will use system default value.");
            }
            return;
        }

        defaultRetryTimes = times;

        if (Log.isLoggable(TAG_GEOFENCE, Log.DEBUG)) {
            Log.d(TAG_GEOFENCE, String.format(Locale.US, "Geofence default retry times sets to: %d.", defaultRetryTimes));
        }
    }

    public Context getContext() {
        return context;
    }
}
