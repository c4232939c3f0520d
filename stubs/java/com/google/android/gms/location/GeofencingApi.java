package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services (com.google.android.gms.location.GeofencingApi), which these
 * machines don't have: keeps the geofences it is given with the PendingIntent to fire for them, and
 * answers with a successful Status. It doesn't watch them: a transition comes as an intent (see
 * GeofencingEvent).
 */
public class GeofencingApi {

    private final Map<String, Geofence> geofences = new LinkedHashMap<String, Geofence>();
    private PendingIntent pendingIntent;

    public synchronized PendingResult<Status> addGeofences(final GoogleApiClient client, final GeofencingRequest request, final PendingIntent intent) {
        checkConnected(client);
        for (final Geofence geofence : request.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
        }
        pendingIntent = intent;
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    public synchronized PendingResult<Status> removeGeofences(final GoogleApiClient client, final PendingIntent intent) {
        checkConnected(client);
        if (intent.equals(pendingIntent)) {
            geofences.clear();
            pendingIntent = null;
        }
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    /** The geofences kept, in the order they were added. */
    public synchronized List<Geofence> getGeofences() {
        return new ArrayList<Geofence>(geofences.values());
    }

    /** The PendingIntent to fire for the geofences kept, or null. */
    public synchronized PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    private static void checkConnected(final GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
