package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.PendingResult), which these
 * machines don't have: the result of a call, handed to its callback on the main thread.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(final R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
