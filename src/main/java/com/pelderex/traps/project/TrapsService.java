/*
 * Runs as an Android Service that reads the default shared preferences, registers a screen on/off
 * receiver when "use_auto_away" is set, and offers helpers to post and cancel notifications.
 * onCreate registers a preference listener that adds or removes that receiver when "use_auto_away"
 * changes. mOnOffReceiverIsRegistered records the current state so that onDestroy unregisters only
 * when needed. onStart calls createConnectAsync, and binding returns a plain Binder.
 */
package com.pelderex.traps.project;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class TrapsService extends Service {
	private static final String TAG = "TrapsService";
	/**
	 * This is public so that callers can pass it to sendNotification and deleteNotification.
	 */
	public static final int NOTIFICATION_STATUS_ID = 100;
	private static final int DEFAULT_XMPP_PORT = 5222;

	private NotificationManager mNotificationManager;
	private SharedPreferences mSettings;
	private CheatersServiceBroadcastReceiver mOnOffReceiver = new CheatersServiceBroadcastReceiver();
	private CheatersServicePreferenceListener mPreferenceListener = new CheatersServicePreferenceListener();
	/**
	 * This is set true when the screen receiver is registered and false when the listener removes
	 * it; onDestroy checks it before it unregisters.
	 */
	private boolean mOnOffReceiverIsRegistered;

	private String mHost, mService;

	public IBinder onBind(Intent intent) {
		Log.d(TAG, "ONBIND()");
		return new Binder();
	}

	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "ONUNBIND()");
		// Returning true asks Android to call onRebind when clients bind again, instead of onBind.
		return true;
	}

	public void onCreate() {
		super.onCreate();
		
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener is registered before the receiver check, so later changes to
		// "use_auto_away" are seen while the service is alive.
		mSettings.registerOnSharedPreferenceChangeListener(mPreferenceListener);

		if (mSettings.getBoolean("use_auto_away", false)) {
			mOnOffReceiverIsRegistered = true;
			// The same receiver is registered with two filters. One unregisterReceiver call
			// removes both registrations.
			registerReceiver(mOnOffReceiver, 
					new IntentFilter(Intent.ACTION_SCREEN_OFF));
			registerReceiver(mOnOffReceiver, 
					new IntentFilter(Intent.ACTION_SCREEN_ON));
		}

		mHost = mService;
		
		initMemorizingTrustManager();

		// When a specific server is enabled, its host is trimmed and replaces mHost, but a blank
		// value such as "  " trims to "" and falls back to mService.
		if (mSettings.getBoolean("account_specific_server", false)) {
			mHost = mSettings.getString("account_specific_server_host", "").trim();
			if ("".equals(mHost))
				mHost = mService;
		}
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Log.d(TAG, "Create TrapsService");
		
	}

	public void onDestroy() {
		super.onDestroy();
		// Cancels every notification this app has posted, not just NOTIFICATION_STATUS_ID.
		mNotificationManager.cancelAll();
		
		mSettings.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
		if (mOnOffReceiverIsRegistered)
			unregisterReceiver(mOnOffReceiver);
		Log.i(TAG, "Stopping the service");
		
	}

	public void onStart(Intent intent, int flagId) {
		super.onStart(intent, flagId);

		Log.d(TAG, "onStart");
		
		createConnectAsync();
	}
	
	private synchronized void createConnectAsync()
	{
		
	}

	private void connectAsync() {
		
	}
	
	public void sendNotification(int notification_id, Notification notif) {
		// The LED blinks blue, one second on and one second off; the ledARGB and timing fields
		// take effect only because FLAG_SHOW_LIGHTS is added to the flags.
		notif.ledARGB = Color.BLUE;
		notif.ledOnMS = 1000;
		notif.ledOffMS = 1000;
		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
			  
		mNotificationManager.notify(notification_id, notif);
	}
	
	public void deleteNotification(int notification_id) {
		mNotificationManager.cancel(notification_id);
	}

	public void resetStatus() {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.commit();
	}

	private class CheatersServiceBroadcastReceiver extends BroadcastReceiver {
		private String mOldStatus;
		private int mOldMode;

		public CheatersServiceBroadcastReceiver() {
			
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		}
	}

	private class CheatersServicePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

		public CheatersServicePreferenceListener() {
			
		}

		/**
		 * Only the "use_auto_away" key is handled. A true value registers the receiver for both
		 * screen actions, and a false value unregisters it and clears the flag.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if ("use_auto_away".equals(key)) {
				if (prefs.getBoolean("use_auto_away", false)) {
					mOnOffReceiverIsRegistered = true;
					registerReceiver(mOnOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
					registerReceiver(mOnOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
				} else {
					mOnOffReceiverIsRegistered = false;
					unregisterReceiver(mOnOffReceiver);
				}
			}
		}
	}
	
	public SharedPreferences getServicePreference() {
		return mSettings;
	}
	
	public NotificationManager getNotificationManager() {
		return mNotificationManager;
	}

	/**
	 * Scans the accounts of the given type and returns the first one whose name matches exactly,
	 * or null if none does.
	 */
	private Account getAccount(String accountName, String accountType) {
		AccountManager am = AccountManager.get(this);
		Account[] accountsByType = am.getAccountsByType(accountType);
		for (Account a : accountsByType)
			if (a.name.equals(accountName)) {
				return a;
			}

		return null;
	}

	private void initConnectionConfig() {
		boolean useSystemAccount = mSettings.getBoolean("use_system_account", false);

		// Applies only when "use_system_account" is true. If no account of "account_system_type"
		// has the stored "account_username", that stored user name is cleared to "".
		if (useSystemAccount) {
			String accountType = mSettings.getString("account_system_type", "");
			String accountName = mSettings.getString("account_username", "");
			
			Account account = getAccount(accountName, accountType);

			if (account == null)
				mSettings.edit().putString("account_username", "").commit();
		}
	}

	private void initMemorizingTrustManager() {
		
    }
	
	private void configure() {

		Log.d(TAG, "configure");
		
	}	
}
