/*
 * The builder passes its callbacks to the client; connect tells them on a later main-looper pass,
 * and a disconnect before that pass stops the call.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), which
 * these machines don't have: connect() always succeeds, reports onConnected on the main thread and
 * is connected from then on; the apis it is built with run on this device (see LocationServices).
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(final ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connections never fail here, so the listener is never told. */
        public Builder addOnConnectionFailedListener(final OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The api is ignored here, whereas the real builder records it as an api the client
         * connects to.
         */
        public Builder addApi(final Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(final Context context, final List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (final ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }
}
