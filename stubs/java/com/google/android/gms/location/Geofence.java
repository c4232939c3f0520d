package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (com.google.android.gms.location.Geofence), which these
 * machines don't have: a circular region to watch for transitions (1 enter, 2 exit, 4 dwell). The
 * stand-in only keeps geofences, it doesn't watch them, so timings are taken and not kept.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    String getRequestId();

    class Builder {
        private String requestId;
        private float radius;
        private int transitionTypes;
        private long expiration;

        public Builder setRequestId(final String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(final double latitude, final double longitude, final float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(final int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(final int millis) {
            return this;
        }

        public Builder setNotificationResponsiveness(final int millis) {
            return this;
        }

        public Builder setExpirationDuration(final long millis) {
            expiration = millis;
            return this;
        }

        /** As the real builder, refuses a geofence without an id, region, transitions or expiration. */
        public Geofence build() {
            if (requestId == null || radius <= 0 || transitionTypes == 0 || expiration == 0) {
                throw new IllegalArgumentException("Geofence needs a request id, a region, transition types and an expiration");
            }
            final String id = requestId;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }
            };
        }
    }
}
