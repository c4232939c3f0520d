package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (com.google.android.gms.location.GeofencingEvent), which these
 * machines don't have: reads a geofence transition intent. Such an intent carries these extras: the
 * transition (1 enter, 2 exit, 4 dwell), the request ids of the triggering geofences, the
 * triggering location, or an error code instead.
 */
public class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
    public static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";
    public static final String EXTRA_ERROR_CODE = "gms_error_code";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences = new ArrayList<Geofence>();
    private final Location location;

    private GeofencingEvent(final Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        location = intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION);
        final ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            for (final String id : ids) {
                geofences.add(new Geofence() {
                    @Override
                    public String getRequestId() {
                        return id;
                    }
                });
            }
        }
    }

    /** Null when the intent is null or carries neither a transition nor an error. */
    public static GeofencingEvent fromIntent(final Intent intent) {
        if (intent == null || (!intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR_CODE))) {
            return null;
        }
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
