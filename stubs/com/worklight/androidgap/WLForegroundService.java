package com.worklight.androidgap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the hybrid-app framework's foreground service, which no registry serves. When
 * started it puts itself in the foreground with an ongoing notification naming the app; it binds
 * nothing.
 */
public class WLForegroundService extends Service {

	private static final String CHANNEL = "foreground";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CharSequence app = getApplicationInfo().loadLabel(getPackageManager());
		getSystemService(NotificationManager.class).createNotificationChannel(
				new NotificationChannel(CHANNEL, app, NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, CHANNEL)
				.setContentTitle(app).setSmallIcon(getApplicationInfo().icon)
				.setOngoing(true).build();
		startForeground(1, notification);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
