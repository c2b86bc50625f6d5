/*
 * Robolectric tests of two services. A started ForegroundService must go to the foreground with a
 * notification titled Image Review. A GCMIntentService given an alert extra must post exactly one
 * notification with the title New message, that text, and the push drawable as its icon.
 */
package com.BellaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void foregroundServiceRunsInForeground() {
		// create then startCommand with flags 0 and start id 1 runs the service's start path.
		ForegroundService service = Robolectric.buildService(ForegroundService.class).create()
				.startCommand(0, 1).get();
		// The shadow records the notification that was passed when the service went to the
		// foreground.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals("Image Review", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void pushMessageBecomesNotification() {
		Intent message = new Intent().putExtra("alert", "Your order is ready");
		// An intent service handles the intent on its own worker looper, so the call returns
		// before the notification exists.
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		// Idles every looper so the queued intent is handled before the notification manager is
		// read.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, so one message must not post twice.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New message", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("Your order is ready",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		// The icon must be the app's own push drawable resource.
		assertEquals(R.drawable.push, notification.getSmallIcon().getResId());
	}
}
