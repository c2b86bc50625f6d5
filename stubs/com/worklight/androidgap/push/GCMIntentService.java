package com.worklight.androidgap.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

/**
 * Stand-in for the hybrid-app framework's push service, which no registry serves. It turns a
 * received message, its text in the extra "alert", into a notification titled with the app's
 * string push_notification_title and showing the drawable push, both found by name in the app's
 * package.
 */
public class GCMIntentService extends IntentService {

	private static final String CHANNEL = "push";

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String alert = intent.getStringExtra("alert");
		if (alert == null) {
			return;
		}
		String pkg = getPackageName();
		String title = getString(getResources().getIdentifier("push_notification_title",
				"string", pkg));
		NotificationManager manager = getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, title,
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(this, CHANNEL)
				.setContentTitle(title).setContentText(alert)
				.setSmallIcon(getResources().getIdentifier("push", "drawable", pkg))
				.setAutoCancel(true).build();
		manager.notify((int) System.currentTimeMillis(), notification);
	}
}
