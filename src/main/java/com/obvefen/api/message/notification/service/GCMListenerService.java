package com.obvefen.api.message.notification.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvefen.api.message.notification.data.NotificationMessage;

/**
 * SKELETON (contract only; to extend the push stand-in's base service). Builds the message from
 * a push, sets pendingIntent (the launcher with the message's extras) and calls sendNotification.
 */
public class GCMListenerService extends Service {
    protected PendingIntent pendingIntent;

    public void sendNotification(final NotificationMessage message) { }

    @Override
    public IBinder onBind(final Intent intent) { return null; }
}
