/*
 * Handles the callbacks of the GCM base service. On registration it keeps the registration id in a
 * static field, readable through getRegID, and posts it with the stored user id to the server URL
 * held in the "mSettings" preferences. On each incoming message it posts a status-bar notification
 * that opens ContactList. It then releases the wake lock taken when GcmBroadcastReceiver started
 * it through startWakefulService. Errors from GCM and from the registration post are only logged.
 */
package com.pelderex.traps.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pelderex.traps.R;
import com.pelderex.traps.activity.Account;
import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.project.Settings;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Passed to the base class in the constructor as the sender this service registers for.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "TRAPS GCMIntentService";
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Static so getRegID can read it without an instance; it stays null in this process until
	 * onRegistered has run.
	 */
	private static String registrationID = null;
	private static final int NOTIF_ALERTA_ID = 1;
	/**
	 * Filled again on every registrarUsuario call, together with user_id and URL_connect.
	 */
	private Settings settingsAccount;
	String user_id = null;
	private String URL_connect = null;

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Stored before the network post, so getRegID returns the id even when sending it to the
		// server fails.
		registrationID = registrationId;
		// The HTTP post runs inside this callback and blocks it until the server answers or an
		// exception is caught.
		registrarUsuario(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// A missing "message" extra still gives a string, "Message: null", because Java string
		// concatenation turns null into "null".
		String message = "Message: " + intent.getStringExtra("message");
		// The notification is posted before the wake lock is released, so the device stays awake
		// until it is shown.
		msgNotification(message);	
		// Releases the wake lock that GcmBroadcastReceiver took when it started this service.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Nothing is retried here; the error id only reaches the log.
		Log.e(TAG, "onError: errorId=" + errorId);
	}		

	/**
	 * Retorna el ID de registro
	 */
	public static String getRegID() {
		return registrationID;
	}
	
	/**
	 * Any receiver registered for the "notification_push" action gets the extra push="1"; only
	 * notificarMensaje calls this.
	 */
	private void sendBroadCast(Context c) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("notification_push");
		broadcastIntent.putExtra("push", "1");
		c.sendBroadcast(broadcastIntent);
	}
	
	private void msgNotification(String msg) {
	    NotificationManager mNotificationManager;
	    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // The vibration array alternates wait and vibrate times in milliseconds: wait 100, vibrate
	    // 100, pause 200, vibrate 300.
	    NotificationCompat.Builder mBuilder = 
	    				new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				        .setTicker(getText(R.string.notification_state))
	                    .setContentTitle(getText(R.string.app_name))
	                    .setSubText(" ")
	                    .setAutoCancel(true)
	                    .setVibrate(new long[] { 100L, 100L, 200L, 300L });
	    Intent notIntent = new Intent(this, ContactList.class);
		// Request code 0 with no flags returns an existing matching PendingIntent as it is, so all
		// these notifications share one.
		PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent, 0);
	    mBuilder.setContentIntent(contIntent);
	    
		// ID 1 is reused, so a new message replaces the shown notification instead of adding one;
		// GcmBroadcastReceiver posts under the same ID 1, so the two replace each other too.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Gestión de registrar usuario en el servidor
	 * @param regId
	 */
	private void registrarUsuario(String regId) {
		ArrayList<NameValuePair> nameValuePairs;
		
		try{
			// Settings reads the private "mSettings" preferences; the URL and user id come from
			// there at call time, not from the fields' earlier values.
			settingsAccount = new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
			URL_connect = settingsAccount.getURL_connect();
			user_id = settingsAccount.getUser_id();
			nameValuePairs = new ArrayList<NameValuePair>();
			// The request is a form post with f=2, u=user id, t=registration id and an empty k.
			nameValuePairs.add(new BasicNameValuePair("f", "2"));
			nameValuePairs.add(new BasicNameValuePair("u", user_id));
			nameValuePairs.add(new BasicNameValuePair("t", regId));
			nameValuePairs.add(new BasicNameValuePair("k", ""));			
			HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(URL_connect);
		    if(nameValuePairs != null){
		    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    }		    
		    ResponseHandler<String> responseHandler = 
		    		new BasicResponseHandler();
		    // The response body is discarded; BasicResponseHandler throws for HTTP statuses of 300
		    // and above, which lands in the catch below.
		    httpclient.execute(httppost, responseHandler);			
		} catch(Exception e) {
			// Any failure, such as no network, a null URL or an error status, is only logged, and
			// the server never learns the id until registration happens again.
			Log.w("GCM", "ex: " + e.getMessage());
		}
	}

	/**
	 * Notifica mensajes en la barra de notificaciones
	 * @param context
	 * @param msg
	 */
	private void notificarMensaje(Context context, String msg) {
		String servicio = Context.NOTIFICATION_SERVICE;
		NotificationManager manager;
		Notification notificacion;
		
		manager = (NotificationManager) context.getSystemService(servicio);
		//Prepara la notificación.
		int icono = R.drawable.ic_launcher;
		CharSequence estadoNot = getText(R.string.notification_state);
		long hora = System.currentTimeMillis();
		Context contexto = context.getApplicationContext();
		CharSequence titulo = getText(R.string.app_name);
		CharSequence descripcion = " ";
		// Opens Account rather than ContactList, with a Bundle holding update=1 stored under the
		// EXTRA_INTENT key, so the activity must read that Bundle and not a plain int extra.
		Intent notificationIntent = new Intent(contexto, Account.class);
		Bundle bundle = new Bundle();
		bundle.putInt("update", 1);
		notificationIntent.putExtra(Intent.EXTRA_INTENT, bundle);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this request code so the new
		// extras take effect; with flags 0, as in msgNotification, the old extras would be kept.
		PendingIntent contentIntent = 
				PendingIntent.getActivity(contexto, 0, notificationIntent,  
						PendingIntent.FLAG_CANCEL_CURRENT);				
		notificacion = new Notification.Builder(contexto).setSmallIcon(icono).setTicker(estadoNot)
				.setWhen(hora).setContentTitle(titulo).setContentText(descripcion)
				.setContentIntent(contentIntent).build();
		// Vibration and auto-cancel are set on the already built Notification object, so they must
		// come after build().
		notificacion.vibrate = new long[] { 100, 100, 200, 300 };
		notificacion.flags |= Notification.FLAG_AUTO_CANCEL;
		// NOTIF_ALERTA_ID is 1, the same slot that msgNotification uses.
		manager.notify(NOTIF_ALERTA_ID, notificacion);
		sendBroadCast(context);
	}
}
