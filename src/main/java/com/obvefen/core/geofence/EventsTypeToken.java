/*
 * Captures the generic type Map<String, GeofenceEvent> so Gson can rebuild the stored events map
 * with typed values.
 */
package com.obvefen.core.geofence;

import com.obvefen.api.geofence.data.GeofenceEvent;

import java.util.Map;

class EventsTypeToken extends com.google.gson.reflect.TypeToken<Map<String, GeofenceEvent>> {

    final GeofenceController manager;

    EventsTypeToken(GeofenceController manager) {
        this.manager = manager;
    }
}
