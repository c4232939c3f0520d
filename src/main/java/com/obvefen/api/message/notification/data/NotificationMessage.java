package com.obvefen.api.message.notification.data;

import android.os.Bundle;

/**
 * SKELETON (contract only). A pushed message: title, body and the action it carries.
 */
public class NotificationMessage {
    public static NotificationMessage fromBundle(final Bundle data) { return null; }
    public Bundle toBundle() { return new Bundle(); }
    public String getTitle() { return null; }
    public String getBody() { return null; }
    public String getOfferId() { return ""; }
    public String getAdUnitId() { return ""; }
}
