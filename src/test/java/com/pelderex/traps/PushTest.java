/*
 * Feeds a GCM receive broadcast with a "message" extra to the app and checks what its receiver and
 * GCMIntentService do. The pushMessage helper first stores account_notification, then sends the
 * broadcast and idles the main looper. It returns the action of every broadcast recorded so far.
 * With notifications set to "1", the receiver sends both push actions, posts a notification under
 * GcmBroadcastReceiver.NOTIFICATION_ID that opens ContactList, and starts the service. With "0",
 * only the service starts. runServices then runs that service, and its own notification carries
 * the app name and also opens ContactList.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.service.GCMIntentService;
import com.pelderex.traps.service.GcmBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PushTest extends Host {

	private List<String> pushMessage(String notification) {
		app.getSharedPreferences("mSettings", 0).edit().putString("account_notification", notification).commit();
		// setPackage limits the broadcast to this app's own receivers.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "hi"));
		idle();
		List<String> broadcasts = new ArrayList<>();
		// The recorded broadcasts include the RECEIVE intent itself, so the tests check with
		// contains rather than comparing whole lists.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			broadcasts.add(intent.getAction());
		}
		return broadcasts;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void messageWakesServiceBroadcastsAndNotifies() {
		List<String> broadcasts = pushMessage("1");
		assertTrue(broadcasts.contains("notification_push"));
		assertTrue(broadcasts.contains("notification_push_chat"));
		// Exactly one notification exists here, the receiver's; the service has only been started,
		// not run.
		assertEquals(1, shadowOf(notifications()).size());
		Notification notification = shadowOf(notifications()).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		assertEquals(ContactList.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// This shows that the receiver started GCMIntentService; its onMessage runs only in the
		// last test.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void withNotificationsOffOnlyTheServiceWakes() {
		List<String> broadcasts = pushMessage("0");
		assertTrue(!broadcasts.contains("notification_push"));
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(GCMIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void onMessagePostsTheMessageNotificationThatOpensContactList() {
		pushMessage("0");
		// runServices creates and starts each queued service and idles its looper, so the
		// service's notification is posted before the lookup.
		runServices();
		Notification notification = shadowOf(notifications()).getNotification(GCMIntentService.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals(ContactList.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
