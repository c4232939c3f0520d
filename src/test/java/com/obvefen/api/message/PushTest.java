/*
 * Checks push messages end to end. A delivery intent is run through a GCMListenerService subclass,
 * which records the message and its PendingIntent instead of showing a notification. The
 * PendingIntent's saved intent is then handed back to MessageManager, as if the user had opened
 * the notification, and the test checks that the offer runs once and that nothing is shown while
 * push is off.
 */
package com.obvefen.api.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.obvefen.api.message.notification.data.NotificationMessage;
import com.obvefen.api.message.notification.service.GCMListenerService;

import testsupport.SessionTestBase;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends SessionTestBase {

    /**
     * Robolectric builds this service by class, so it is public and static. It reads the inherited
     * pendingIntent at the moment sendNotification is called.
     */
    public static class AppService extends GCMListenerService {
        NotificationMessage sent;
        PendingIntent opens;

        @Override
        public void sendNotification(NotificationMessage message) {
            sent = message;
            opens = pendingIntent;
        }
    }

    private AppService push(String title, String offerId) {
        Intent delivery = new Intent().putExtra("from", "sender").putExtra("title", title)
                .putExtra("body", "Double points today").putExtra("offer_id", offerId);
        // startCommand runs onStartCommand at once. The "from" extra is taken as the sender and
        // removed before the rest of the extras reach the service as the message.
        return Robolectric.buildService(AppService.class, delivery).create().startCommand(0, 1).get();
    }

    @Test
    public void aPushedMessageOpensTheAppWhichRunsItsOfferOnce() {
        MessageManager messages = session.getMessageManager();
        messages.setPushNotificationEnabled(true);
        AppService service = push("Match day", "offer-7");
        assertEquals("Match day", service.sent.getTitle());
        assertEquals("Double points today", service.sent.getBody());

        // The notification opens the app's launcher entry, and the message rides along in that
        // intent's extras.
        Intent opened = shadowOf(service.opens).getSavedIntent();
        assertEquals(Intent.CATEGORY_LAUNCHER, opened.getCategories().iterator().next());
        NotificationMessage pending = messages.getPendingNotification(opened.getExtras());
        assertEquals("offer-7", pending.getOfferId());
        // Running the message sets its offer id on the extension, clears the ad unit id to "", and
        // brings one portal update.
        messages.executePendingNotificationFromPush(pending);
        assertEquals("offer-7", session.getExtension().getOfferId());
        assertEquals("", session.getExtension().getAdUnitId());
        await("portal", 1);

        // The same message run a second time must not bring another update. Idling the main looper
        // runs anything that was posted, so a count of 1 proves the offer ran once.
        messages.executePendingNotificationFromPush(pending);
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("portal"));
    }

    @Test
    public void nothingIsShownWhilePushIsOffAndPlainExtrasHoldNoMessage() {
        // With push turned off, sendNotification is never reached, so sent stays null.
        session.getMessageManager().setPushNotificationEnabled(false);
        AppService service = push("Match day", "offer-7");
        assertNull(service.sent);

        Bundle launch = new Bundle();
        launch.putString("title", "not a message");
        // A bundle with a title but no message data, and a null bundle, both yield no message.
        assertNull(session.getMessageManager().getPendingNotification(launch));
        assertNull(session.getMessageManager().getPendingNotification(null));
    }
}
