/*
 * Receives GCM intents and passes each one on to GCMIntentService through startWakefulService,
 * which holds a wake lock until the service calls completeWakefulIntent. After that it reads the
 * user's notification setting from the "mSettings" preferences on every receive. When that setting
 * is 1, it broadcasts two in-app actions and posts its own notification, which opens ContactList.
 */
package com.pelderex.traps.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.pelderex.traps.R;
import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.project.Settings;

/**
 * Esta clase se utiliza para la gestión de mensajes para notificaciones push 
 * GCM (Google Cloud Messaging)
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * Same value as GCMIntentService.NOTIFICATION_ID, so a notification from here and one from the
	 * service replace each other.
	 */
	public static final int NOTIFICATION_ID = 1;
	private static final int NOTIF_ALERTA_ID = 1;
	private Settings settingsAccount;

	@Override
	public void onReceive(Context context, Intent intent) {
        // The explicit component sends the intent to this package's GCMIntentService whatever
        // action it carries.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
        // Marks the broadcast as handled for the sender.
        setResultCode(Activity.RESULT_OK);
        // A new Settings is built on each receive, so a changed notification preference applies to
        // the next message.
        settingsAccount = new Settings(context.getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
        // Only the value 1 turns on the broadcasts and the notification; with any other value the
        // service is still started.
        if (settingsAccount.getUser_notification() == 1) {
        	sendBroadCast(context, intent);	
        }
    }
	
	/**
	 * Two separate actions, "notification_push" and "notification_push_chat", each carry push="1",
	 * so listeners for either one are told about the same message.
	 */
	private void sendBroadCast(Context c, Intent i) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("notification_push");
		broadcastIntent.putExtra("push", "1");
		c.sendBroadcast(broadcastIntent);	
		Intent broadcastIntentChat = new Intent();
		broadcastIntentChat.setAction("notification_push_chat");
		broadcastIntentChat.putExtra("push", "1");
		c.sendBroadcast(broadcastIntentChat);
		getNotification(c, i);
	}
	
	private void getNotification(Context c, Intent i){
		
	    // Fixed title "Traps" and ticker "Alerta!", with empty text and info and no vibration.
	    NotificationCompat.Builder mBuilder =
	            new NotificationCompat.Builder(c)
	            .setSmallIcon(R.drawable.ic_launcher)
	            .setContentTitle("Traps")
		        .setContentText("")
		        .setContentInfo("")
		        .setTicker("Alerta!")
		        .setAutoCancel(true);

		Intent notIntent =  new Intent(c, ContactList.class);
		// Request code 0 with no flags, the same as in GCMIntentService.msgNotification, so both
		// notifications share one PendingIntent to ContactList.
		PendingIntent contIntent = PendingIntent.getActivity(c, 0, notIntent, 0);		
		mBuilder.setContentIntent(contIntent);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager =(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
}
