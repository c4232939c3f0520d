/*
 * Maps a numeric geofence error id to a fixed message text: 1000, 1001 and 1002 each have their
 * own message, and any other id returns "UNKNOWN".
 */
package com.obvefen.core.geofence;

public class GeofenceErrors {

    public static String errorMessage( final int errorId ) {

        String msg;
        switch ( errorId ) {
        case 1000:
            msg = "Geofence not available.";
            break;
        case 1001:
            msg = "Too many geofences.";
            break;
        case 1002:
            msg = "Too many pending intents.";
            break;
        default:
            msg = "UNKNOWN";
        }

        return msg;
    }

}
