package com.obvefen.api.message;

import android.content.Context;
import android.os.Bundle;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.notification.data.NotificationMessage;
import com.obvefen.core.session.SessionEvents;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Pushed messages: whether they are shown (kept in the SDK's preferences), the message a
 * notification opened the app with, and running its action.
 */
public class MessageManager {

    private static final String KEY = "push_enabled";

    private boolean pushEnabled;
    private final Set<NotificationMessage> executed = Collections.newSetFromMap(new WeakHashMap<NotificationMessage, Boolean>());

    /** The message carried in a notification intent's extras, or null. */
    public NotificationMessage getPendingNotification(final Bundle extras) {
        return NotificationMessage.isMessage(extras) ? NotificationMessage.fromBundle(extras) : null;
    }

    public void setPushNotificationEnabled(final boolean enabled) {
        pushEnabled = enabled;
        final Context context = ObveFen.getInstance().getApplicationContext();
        if (context != null) {
            context.getSharedPreferences("com.obvefen", Context.MODE_PRIVATE).edit().putBoolean(KEY, enabled).apply();
        }
    }

    public boolean isPushNotificationEnabled() {
        final Context context = ObveFen.getInstance().getApplicationContext();
        return context == null ? pushEnabled : context.getSharedPreferences("com.obvefen", Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    /**
     * Applies the message's offer id and ad unit id to the extension and dispatches onPortalUpdated,
     * once for each message.
     */
    public void executePendingNotificationFromPush(final NotificationMessage message) {
        if (message == null || !executed.add(message)) {
            return;
        }
        ObveFen.getInstance().getExtension().setOfferId(message.getOfferId());
        ObveFen.getInstance().getExtension().setAdUnitId(message.getAdUnitId());
        SessionEvents.portalUpdated();
    }
}
