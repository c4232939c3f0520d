/*
 * Checks the push path end to end under Robolectric. With push notifications enabled, a RECEIVE
 * intent carrying a title and body is fed to GCMListenerService. The test then finds notification
 * 1 with that text, checks that its tap intent opens the app's launch activity and carries the
 * message, and launches SplashActivity with that intent to see the message passed to the next
 * screen.
 */
package com.garrilin.cricketrewards.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrilin.cricketrewards.view.generic.SplashActivity;
import com.obvefen.api.ObveFen;
import com.obvefen.api.message.notification.data.NotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pushed message becomes a notification whose tap hands it on to the main screen. Needs the
 * SDK's push handling merged.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMListenerServiceTest {
	@Test
	public void pushedMessageShowsNotificationThatOpensTheLauncher() {
		Context app = RuntimeEnvironment.getApplication();
		// Push notifications are switched on through the SDK's message manager before the message
		// arrives.
		ObveFen.getInstance().getMessageManager().setPushNotificationEnabled(true);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", "Double points")
				.putExtra("body", "Check in today for twice the points");

		// startCommand with flags 0 and start id 1 delivers the push intent as if the system had
		// started the service.
		Robolectric.buildService(GCMListenerService.class, push).create().startCommand(0, 1);

		// Robolectric's shadow NotificationManager keeps posted notifications, so the one with id
		// 1 can be read back.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Double points", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Check in today for twice the points", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The tap opens whatever activity the package manager lists as the app's launcher.
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), tap.getComponent());
		// The message can be rebuilt from the tap intent's extras.
		assertEquals("Double points", NotificationMessage.fromBundle(tap.getExtras()).getTitle());

		// The launcher hands the message on to the screen it opens.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		// getNextStartedActivity removes the intent it returns, so it is read only once here.
		assertEquals("Double points", NotificationMessage.fromBundle(shadowOf(splash).getNextStartedActivity().getExtras()).getTitle());
	}
}
