package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.ResultCallback), which these
 * machines don't have: told the result of a call.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
