/*
 * Turns a NotificationMessage into a system notification by overriding the parent service's
 * sendNotification. The message title and body become the notification text, and the launcher
 * bitmap becomes the large icon. The small icon is chosen by platform level, and tapping the
 * notification fires pendingIntent and cancels it.
 */
package com.garrilin.cricketrewards.service;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garrilin.cricketrewards.R;
import com.obvefen.api.message.notification.data.NotificationMessage;

public class GCMListenerService extends
		com.obvefen.api.message.notification.service.GCMListenerService {
	@Override
	public void sendNotification(NotificationMessage message) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // A fixed id, so each new notification replaces the one still shown instead of adding
        // another.
        int notificationId= 1;
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        	.setSmallIcon(getNotificationIcon())
        	.setLargeIcon(bitmap)
        	.setAutoCancel(true)
        	.setContentTitle(message.getTitle())
        	.setContentText(message.getBody())
        	.setContentIntent(pendingIntent);
        
        notificationManager.notify(notificationId, builder.build());
	}
	
	private int getNotificationIcon() {
        // API 21 and later get ic_push; older versions fall back to the launcher icon.
        boolean useLogo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useLogo ? R.drawable.ic_push : R.drawable.ic_launcher;
   }
}
