package com.obvefen.api.geofence;

import com.obvefen.api.ObveFenError;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.api.geofence.data.TriggeredEvent;

import java.util.List;

/**
 * Told by the geofence service, on the main thread, what it does.
 */
public interface GeofenceListener {

    /** The events now watched, nearest first. */
    void onGeofenceEventsUpdated(List<GeofenceEvent> events);

    void onGeofenceEventTriggered(TriggeredEvent event);

    void onGeofenceServiceStarted();

    void onGeofenceServiceStopped();

    void onError(ObveFenError error);
}
