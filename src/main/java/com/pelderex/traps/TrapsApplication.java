package com.pelderex.traps;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application: whether the session is unlocked in this process, and whether the device
 * already holds an account.
 */
public class TrapsApplication extends Application {

	private boolean connected = false;
	private String user_id = null;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean p_connected) {
		connected = p_connected;
	}

	public void setUser_id(String p_user_id) {
		user_id = p_user_id;
	}

	/**
	 * True when the settings hold a user id, which is kept.
	 */
	public boolean isAccountUserId() {
		user_id = getSettings().getString("account_userID", "");
		return !user_id.isEmpty();
	}

	/**
	 * True when the settings hold the account name that Settings.saveCredential writes.
	 */
	public boolean isAccountConfigured() {
		return !getSettings().getString("account_username", "").isEmpty();
	}

	private SharedPreferences getSettings() {
		return getSharedPreferences("mSettings", MODE_PRIVATE);
	}
}
