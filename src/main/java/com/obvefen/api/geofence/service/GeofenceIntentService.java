package com.obvefen.api.geofence.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.api.geofence.data.TriggeredEvent;
import com.obvefen.core.geofence.GeofenceErrors;
import com.obvefen.core.geofence.GeofenceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Started by location services when a watched geofence is entered, left or dwelt in: turns the
 * transition intent into a TriggeredEvent for the watched events it names and hands it to
 * GeofenceController on the main thread.
 */
public class GeofenceIntentService extends IntentService {

    private static final String TAG = "ObveFen.Geofence";

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent == null) {
            return;
        }
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Geofence transition error: " + GeofenceErrors.errorMessage(geofencingEvent.getErrorCode()));
            return;
        }
        final GeofenceController manager = GeofenceController.getInstance(getApplicationContext());
        if (manager == null) {
            return;
        }

        final GeofenceEvent.TriggerType type;
        switch (geofencingEvent.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                type = GeofenceEvent.TriggerType.EXIT;
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                type = GeofenceEvent.TriggerType.DWELL;
                break;
            default:
                type = GeofenceEvent.TriggerType.ENTER;
                break;
        }
        // Geofences that are no longer watched are left out.
        final List<GeofenceEvent> events = new ArrayList<GeofenceEvent>();
        for (final Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            final GeofenceEvent event = manager.getEventsById().get(geofence.getRequestId());
            if (event != null) {
                events.add(event);
            }
        }
        final TriggeredEvent triggered = new TriggeredEvent(type, events, geofencingEvent.getTriggeringLocation());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.notifyEventTriggered(triggered);
            }
        });
    }
}
