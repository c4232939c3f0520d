package com.obvefen.api.geofence.data;

import android.location.Location;

import org.json.JSONArray;

/**
 * An event tied to a place: a circle around a point that triggers on entering, leaving or dwelling.
 * The server sends it as an item array [latitude, longitude, id, radius in m, delay in s], grouped
 * by trigger type. Its fields are plain so that it can be saved and loaded as JSON.
 */
public class GeofenceEvent {

    public enum TriggerType {
        ENTER,
        EXIT,
        DWELL
    }

    private String id;
    private TriggerType triggerType;
    private double latitude;
    private double longitude;
    private double radius;
    private int delay;
    private float distance;

    public GeofenceEvent(final String triggerType, final JSONArray item, final float distance) {
        this.triggerType = toTriggerType(triggerType);
        this.latitude = item.optDouble(0);
        this.longitude = item.optDouble(1);
        this.id = item.optString(2, null);
        this.radius = item.optDouble(3, 100);
        this.delay = item.optInt(4, 0);
        this.distance = distance;
    }

    /** The trigger type named by the text, in any case; ENTER for any other text. */
    private static TriggerType toTriggerType(final String name) {
        for (final TriggerType type : TriggerType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return TriggerType.ENTER;
    }

    public String getID() {
        return id;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The point of the event, made anew on each call. */
    public Location getLocation() {
        final Location location = new Location("geofence");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** In meters. */
    public double getRadius() {
        return radius;
    }

    /** How long to stay inside before a dwell triggers, in seconds. */
    public int getDelay() {
        return delay;
    }

    /** From the user's location when last measured, in meters. */
    public float getDistance() {
        return distance;
    }

    public void setDistance(final float distance) {
        this.distance = distance;
    }
}
