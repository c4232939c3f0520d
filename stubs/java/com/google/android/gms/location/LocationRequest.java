package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (com.google.android.gms.location.LocationRequest), which these
 * machines don't have: how often location fixes are wanted, and how accurate.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000;
    private long fastestInterval = 600000;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(final long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(final long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(final int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }
}
