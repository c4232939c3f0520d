package com.obvefen.api.geofence.data;

import android.location.Location;

import java.util.List;

/**
 * A geofence transition that happened: its trigger type, the watched events it concerns and where
 * the device was.
 */
public class TriggeredEvent {

    private final GeofenceEvent.TriggerType triggerType;
    private final List<GeofenceEvent> events;
    private final Location location;

    public TriggeredEvent(final GeofenceEvent.TriggerType triggerType, final List<GeofenceEvent> events, final Location location) {
        this.triggerType = triggerType;
        this.events = events;
        this.location = location;
    }

    public GeofenceEvent.TriggerType getTriggerType() {
        return triggerType;
    }

    public List<GeofenceEvent> getEvents() {
        return events;
    }

    /** Null when the transition came without one. */
    public Location getLocation() {
        return location;
    }
}
