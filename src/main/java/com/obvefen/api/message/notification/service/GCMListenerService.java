package com.obvefen.api.message.notification.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.obvefen.api.ObveFen;
import com.obvefen.api.message.notification.data.NotificationMessage;

/**
 * Receives pushed messages. While push is enabled, each message is built, pendingIntent is set to
 * open the app's launcher with the message in its extras, and sendNotification shows it.
 */
public class GCMListenerService extends GcmListenerService {

    protected PendingIntent pendingIntent;

    @Override
    public void onMessageReceived(final String from, final Bundle data) {
        final NotificationMessage message = NotificationMessage.fromBundle(data);
        if (message == null || !ObveFen.getInstance().getMessageManager().isPushNotificationEnabled()) {
            return;
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(message.toBundle());
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        sendNotification(message);
    }

    /** Shows the message; the app overrides it with its notification. */
    public void sendNotification(final NotificationMessage message) {
    }
}
