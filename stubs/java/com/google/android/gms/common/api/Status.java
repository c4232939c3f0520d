package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.Status), which these
 * machines don't have: the outcome of a call, a status code (0 is success) and a message.
 */
public class Status {

    public static final int SUCCESS = 0;

    private final int statusCode;
    private final String statusMessage;

    public Status(final int statusCode, final String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
