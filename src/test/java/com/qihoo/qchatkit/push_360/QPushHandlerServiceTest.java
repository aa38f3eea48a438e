package com.qihoo.qchatkit.push_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push handler service acts on the intents sent to it: a cancel intent removes its notice. */
@RunWith(RobolectricTestRunner.class)
public class QPushHandlerServiceTest {

	@Test
	public void aCancelIntentRemovesOnlyItsNotification() {
		Context context = ApplicationProvider.getApplicationContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("t", "t", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notice = new Notification.Builder(context, "t").setContentTitle("x").build();
		manager.notify(7, notice);
		manager.notify(8, notice);

		Intent intent = new Intent(context, QPushHandlerService.class);
		intent.putExtra(QPushHandlerService.IntentType, QPushHandlerService.IntentType_CancelMark);
		intent.putExtra(QPushHandlerService.NotifyId, 7);
		Robolectric.buildService(QPushHandlerService.class, intent).create().startCommand(0, 1);

		assertEquals(1, shadowOf(manager).size());
		assertNotNull(shadowOf(manager).getNotification(8));
	}
}
