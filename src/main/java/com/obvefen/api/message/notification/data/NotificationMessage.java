package com.obvefen.api.message.notification.data;

import android.os.Bundle;

/**
 * A pushed message: title, body and the action it carries, an offer id or an ad unit id. A pushed
 * message's data and the extras of the intent its notification opens use the same keys; the extras
 * are marked as a message's.
 */
public class NotificationMessage {

    private static final String MARK = "com.obvefen.message";
    private static final String TITLE = "title";
    private static final String BODY = "body";
    private static final String OFFER_ID = "offer_id";
    private static final String AD_UNIT_ID = "ad_unit_id";

    private final String title;
    private final String body;
    private final String offerId;
    private final String adUnitId;

    private NotificationMessage(final Bundle data) {
        title = data.getString(TITLE, "");
        body = data.getString(BODY, "");
        offerId = data.getString(OFFER_ID, "");
        adUnitId = data.getString(AD_UNIT_ID, "");
    }

    /** The message in a push's data, or null when it has neither title nor body. */
    public static NotificationMessage fromBundle(final Bundle data) {
        if (data == null || data.getString(TITLE) == null && data.getString(BODY) == null) {
            return null;
        }
        return new NotificationMessage(data);
    }

    /** Whether the extras are a message's, as toBundle makes them. */
    public static boolean isMessage(final Bundle extras) {
        return extras != null && extras.getBoolean(MARK);
    }

    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(MARK, true);
        bundle.putString(TITLE, title);
        bundle.putString(BODY, body);
        bundle.putString(OFFER_ID, offerId);
        bundle.putString(AD_UNIT_ID, adUnitId);
        return bundle;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /** Never null, "" when none. */
    public String getOfferId() {
        return offerId;
    }

    /** Never null, "" when none. */
    public String getAdUnitId() {
        return adUnitId;
    }
}
