package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services (com.google.android.gms.location.LocationListener), which these
 * machines don't have: told each location fix the fused location api hands on.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
