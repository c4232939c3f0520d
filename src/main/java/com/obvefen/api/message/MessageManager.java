package com.obvefen.api.message;

import android.os.Bundle;

import com.obvefen.api.message.notification.data.NotificationMessage;

/**
 * SKELETON (contract only).
 */
public class MessageManager {
    /** The message carried in a notification intent's extras, or null. */
    public NotificationMessage getPendingNotification(final Bundle extras) { return null; }
    public void setPushNotificationEnabled(final boolean enabled) { }
    public boolean isPushNotificationEnabled() { return false; }
    /** Applies the message's offer id or ad unit id to the extension and dispatches onPortalUpdated. */
    public void executePendingNotificationFromPush(final NotificationMessage message) { }
}
