package com.obvefen.core.geofence;

import android.util.Log;

public class GeofenceAvailability {


    /**
     * The class lookup runs once per process at most. Its result, true or false, is cached in
     * available and returned on later calls.
     */
    public static boolean isAvailable() {

        boolean avail;

        if ( available != null ) {
            avail = available;
        } else {
            try {

                // All we're trying to do here is force the Google Location service
                // to load, which will then tell us if it exists
                Class.forName( "com.google.android.gms.location.LocationServices" );
                available = true;

            } catch ( ClassNotFoundException e ) {

                if ( Log.isLoggable("ObveFen.Location",Log.ERROR )) {
                    Log.e( "ObveFen.Location",
                        "ObveFen Geofence feature needs Google Play " +
                                        "Services location library, please make sure " +
                                        "'com.google.android.gms:play-services-location' " +
                                        "is in the dependency! " + e );
                }
                available = false;
            }

            avail = available;
        }

        return avail;
    }

    /**
     * Null until the first isAvailable call, and set to true or false afterwards; nothing resets
     * it.
     */
    private static Boolean available;
}
