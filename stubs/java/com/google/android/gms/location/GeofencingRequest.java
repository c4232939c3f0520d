package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (com.google.android.gms.location.GeofencingRequest), which
 * these machines don't have: the geofences to add and the initial trigger.
 */
public class GeofencingRequest {

    public static final int INITIAL_TRIGGER_ENTER = 1;

    private final List<Geofence> geofences;

    private GeofencingRequest(final List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static class Builder {
        private final List<Geofence> geofences = new ArrayList<Geofence>();

        /**
         * The initial trigger is dropped here, unlike Play services, whose request keeps it.
         */
        public Builder setInitialTrigger(final int initialTrigger) {
            return this;
        }

        public Builder addGeofences(final List<Geofence> list) {
            geofences.addAll(list);
            return this;
        }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(new ArrayList<Geofence>(geofences));
        }
    }
}
