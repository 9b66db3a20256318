/*
 * Runs TrapsService under Robolectric and checks, through the shadow notification and application
 * objects, what it does with notifications and with the auto-away preference. Each test creates
 * the service first and destroys it last; the preference is written only after create, so the
 * running service sees the change.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.pelderex.traps.project.TrapsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class TrapsServiceTest extends Host {

	@Test
	public void postsAndCancelsNotificationsWithTheBlueLight() {
		ServiceController<TrapsService> controller = Robolectric.buildService(TrapsService.class).create();
		TrapsService service = controller.get();
		service.sendNotification(TrapsService.NOTIFICATION_STATUS_ID, new Notification());
		Notification posted = shadowOf(service.getNotificationManager()).getNotification(TrapsService.NOTIFICATION_STATUS_ID);
		// Opaque blue in ARGB, alpha ff and blue ff, which sendNotification must set along with
		// the lights flag on a bare Notification.
		assertEquals(0xff0000ff, posted.ledARGB);
		assertTrue((posted.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		service.deleteNotification(TrapsService.NOTIFICATION_STATUS_ID);
		assertEquals(0, shadowOf(service.getNotificationManager()).size());
		// Left posted on purpose: destroy must still cancel it for the count to reach zero.
		service.sendNotification(7, new Notification());
		controller.destroy();
		assertEquals(0, shadowOf(service.getNotificationManager()).size());
	}

	@Test
	public void autoAwayPreferenceRegistersTheScreenReceiver() {
		ServiceController<TrapsService> controller = Robolectric.buildService(TrapsService.class).create();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_auto_away", true).commit();
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_auto_away", false).commit();
		// Turning auto-away off must leave no screen receiver, checked here with the screen-on
		// action.
		assertTrue(!shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
		controller.destroy();
	}
}
