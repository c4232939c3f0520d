package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' GcmListenerService (play-services-gcm, not served here): a
 * Service that hands each delivered intent's extras to onMessageReceived, the sender taken from the
 * "from" extra.
 */
public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && intent.getExtras() != null) {
            final Bundle data = new Bundle(intent.getExtras());
            final String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called with a pushed message's data. */
    public void onMessageReceived(final String from, final Bundle data) {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
