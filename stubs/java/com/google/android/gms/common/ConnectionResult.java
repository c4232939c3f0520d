package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), which these
 * machines don't have: the outcome of a failed connection, told by its error code.
 */
public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(final int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
