package com.obvefen.api.geofence;

import android.content.Context;

import com.obvefen.api.ObveFen;
import com.obvefen.core.geofence.GeofenceController;

/**
 * The app's way to the geofence service: starts and stops it and sets how many events it watches.
 * Without location services it does nothing.
 */
public class GeofenceManager {

    private static GeofenceManager instance;

    private final GeofenceController manager;

    private GeofenceManager(final GeofenceController manager) {
        this.manager = manager;
    }

    public static synchronized GeofenceManager getInstance(final Context context) {
        if (instance == null) {
            // The service fetches its events with the session's settings.
            ObveFen.getInstance().setApplicationContext(context);
            instance = new GeofenceManager(GeofenceController.getInstance(context.getApplicationContext()));
        }
        return instance;
    }

    /** The most events watched at a time; 0 or less is ignored. */
    public void setEventsCount(final int count) {
        if (manager != null) {
            manager.setMaxEvents(count);
        }
    }

    public void startGeofenceService(final GeofenceListener listener) {
        if (manager != null) {
            manager.start(listener);
        }
    }

    public void stopGeofenceService() {
        if (manager != null) {
            manager.stop();
        }
    }
}
