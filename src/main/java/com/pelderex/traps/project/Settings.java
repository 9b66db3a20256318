/*
 * Holds the account and app settings in memory, loads them from SharedPreferences, writes them
 * back, and passes part of them through a Parcel. The two-argument constructor stores the
 * preferences and then fills in defaults (option 1) or loads the stored values (option 2); any
 * other option only stores the preferences. When its flag is true, the nick name and state are
 * sent through Utils.getTextBase64 in their setters and Utils.setTextBase64 in their getters;
 * setSettings and saveSettings both pass true. Every save method calls mSettings.edit(), so
 * setSharedPreferences must be called first, and this includes objects rebuilt from a Parcel.
 */
package com.pelderex.traps.project;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pelderex.traps.utils.LogUtils;
import com.pelderex.traps.utils.Utils;

import java.io.UnsupportedEncodingException;

@SuppressLint("NewApi")
public class Settings implements Parcelable {
	private static final String TAG = LogUtils.makeLogTag(Settings.class);

	private String user_id, user_nick_name, user_avatar, user_state;
	private String password, fake_password, IP_Server, URL_connect, data_contact;
	/**
	 * This is null until setSharedPreferences is called, either directly or through the
	 * two-argument constructor.
	 */
	private SharedPreferences mSettings;
	private int password_protect, option_fake_password, push;
	private boolean chat_compact, app_fake_password;
	private int user_notification;
	private int user_notification_place;
	private int user_time_limit;
	
	public Settings() {

	}
	
	public Settings(SharedPreferences p_mSettings, int p_option) {
		setSharedPreferences(p_mSettings);
		switch (p_option) {
			case 1: iniSettings(); break;
			case 2: setSettings(); break;
		}
	}
	
	public void setSharedPreferences(SharedPreferences p_mSettings) {
		mSettings = p_mSettings;
	}
	
	/**
	 * user_id, both passwords, the server IP and the URL are not set here and stay null, so
	 * getUser_id and view() fail on the trim until setUser_id is called.
	 */
	public void iniSettings() {
		setUser_avatar("");
		setUser_nick_name("", false);
		setUser_state("", false);
		setOption_fake_password(1);
		setUser_notification(1);
		setUser_notification_place(0);
		setUser_time_limit(1);
		setChat_compact(true);
		setApp_fake_password(false);
		setPassword_protect(1);
		setPush(0);
		setData_contact("");
	}

	/**
	 * Each key must be read with the same type saveSettings writes it with: the notification, time
	 * limit and fake-password option are stored as strings and parsed with Integer.valueOf, which
	 * throws NumberFormatException on a non-numeric value. Password protect and push are stored as
	 * ints.
	 */
	public void setSettings() {
		setUser_id(mSettings.getString("account_userID", ""));
		setPassword(mSettings.getString("account_password", ""));
		setFakePassword(mSettings.getString("account_fake_password", ""));
		setOption_fake_password(Integer.valueOf(mSettings.getString("account_option_fake_password", "0")));
		setUser_nick_name(mSettings.getString("account_nick_name", ""), true);
		setUser_avatar(mSettings.getString("account_avatar", ""));
		setUser_state(mSettings.getString("account_state", ""), true);
		setUser_notification(Integer.valueOf(mSettings.getString("account_notification", "1")));
		// This key must be spelled exactly as in saveSettings, or the stored place is never found
		// and the default "0" is used.
		setUser_notification_place(Integer.valueOf(mSettings.getString("account_notificatio_place", "0")));
		// The time limit is stored under the "account_notification_type" key, and saveSettings
		// writes it to the same key.
		setUser_time_limit(Integer.valueOf(mSettings.getString("account_notification_type", "1")));
		setChat_compact(mSettings.getBoolean("use_compact_chat_ui", false));
		setApp_fake_password(mSettings.getBoolean("app_fake_password_key", false));
		setPassword_protect(mSettings.getInt("app_password_protect_key", 1));
		setPush(mSettings.getInt("app_push", 0));
		setIP_Server(mSettings.getString("ip_server", ""));
		setURL_connect(mSettings.getString("url_connect", ""));
		setData_contact(mSettings.getString("data_contact", ""));
	}
	
	/**
	 * Both passwords are logged as a fixed mask so that their values never reach the log.
	 */
	public void view() {
		Log.i(TAG + " user id:", getUser_id());
		Log.i(TAG + " nick name:", getUser_nick_name(false));
		Log.i(TAG + " user state:", getUser_state(false));
		Log.i(TAG + " password:", "****");
		Log.i(TAG + " fake password:", "****");
		Log.i(TAG + " option fake password:", String.valueOf(getOption_fake_password()));
		Log.i(TAG + " user notification:", String.valueOf(getUser_notification()));
		Log.i(TAG + " user time limit:", String.valueOf(getUser_time_limit()));
		Log.i(TAG + " chat compact:", String.valueOf(getChat_compact()));
		Log.i(TAG + " app fake password:", String.valueOf(getApp_fake_password()));
		Log.i(TAG + " password protect:", String.valueOf(getPassword_protect()));
		Log.i(TAG + " app push:", String.valueOf(getPush()));
		Log.i(TAG + " data contact:", getData_contact());
	}
	
	public void savePush(int p_push) {
		setPush(p_push);
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putInt("app_push", getPush());
		// commit() writes synchronously before it returns, so the new push value is stored by the
		// time this method ends.
		edit.commit();
	}

	public void saveCredential(String userid) {
		setUser_id(userid);
		// The raw user id is stored unconverted as the nick name and then written with base64 true
		// under "account_username", which is not the "account_nick_name" key that setSettings
		// reads.
		setUser_nick_name(userid, false);
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("account_userID", getUser_id());
		edit.putString("account_username", getUser_nick_name(true));
		edit.commit();
	}

	public void saveURL(String ip, String url) {
		setIP_Server(ip);
		setURL_connect(url);
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("ip_server", ip);
		edit.putString("url_connect", url);
		edit.commit();
	}
	
	public void saveDataContact(String p_data) {
		setData_contact(p_data);
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("data_contact", p_data);
		edit.commit();
	}
	
	/**
	 * This does not write user_id, the server IP, the URL or the user name; saveCredential and
	 * saveURL store those under their own keys.
	 */
	public void saveSettings() {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString("account_password", getPassword());
		edit.putString("account_fake_password", getFakePassword());
		edit.putString("account_option_fake_password", String.valueOf(getOption_fake_password()));
		edit.putString("account_avatar", getUser_avatar());
		edit.putString("account_nick_name", getUser_nick_name(true));
		edit.putString("account_state", getUser_state(true));
		edit.putString("account_notification", String.valueOf(getUser_notification()));
		edit.putString("account_notificatio_place", String.valueOf(getUser_notification_place()));
		edit.putString("account_notification_type", String.valueOf(getUser_time_limit()));
		edit.putBoolean("use_compact_chat_ui", getChat_compact());
		edit.putBoolean("app_fake_password_key", getApp_fake_password());
		edit.putInt("app_password_protect_key", getPassword_protect());
		edit.putInt("app_push", getPush());
		edit.putString("data_contact", getData_contact());
		edit.commit();
	}


	/** Parcelable Recreation **/
	
	public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        // Android calls this to rebuild a Settings object from a Parcel, which it does through the
        // private Parcel constructor.
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

    /**
     * Only the fields written by writeToParcel are restored. The booleans, server IP, URL, contact
     * data and preferences stay at their defaults.
     */
    private Settings(Parcel in) {
        readFromParcel(in);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel exactly (six strings, then six ints), because
		// a Parcel is read back by position and not by name.
		dest.writeString(user_id);
		dest.writeString(user_nick_name);
		dest.writeString(user_avatar);
		dest.writeString(user_state);
		dest.writeString(password);
		dest.writeString(fake_password);
		dest.writeInt(password_protect);
		dest.writeInt(option_fake_password);
		dest.writeInt(user_notification);
		dest.writeInt(user_notification_place);
		dest.writeInt(user_time_limit);
		dest.writeInt(push);
	}
	
	private void readFromParcel(Parcel in) {
		user_id = in.readString();
		user_nick_name = in.readString();
		user_avatar = in.readString();
		user_state = in.readString();
		password = in.readString();
		fake_password = in.readString();
		password_protect = in.readInt();
		option_fake_password = in.readInt();
		user_notification = in.readInt();
		user_notification_place = in.readInt();
		user_time_limit = in.readInt();
		push = in.readInt();
	}
	
	
	/** Getters and Setters **/

	public void setUser_id(String p_id) {
		user_id = p_id;
	}
	
	/**
	 * Trims on every read, so a stored " u1 " is returned as "u1"; a null id throws
	 * NullPointerException.
	 */
	public String getUser_id() {
		return user_id.trim();
	}
	
	/**
	 * An empty input is stored as it is, without conversion. If the encoding is not supported, the
	 * unconverted input is stored and the error is only logged.
	 */
	public void setUser_nick_name(String p_nick_name, boolean base64) {
		if (base64 && !p_nick_name.isEmpty()) {
			try {
				p_nick_name = Utils.getTextBase64(p_nick_name);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Not supported encoding.");
			}
		}
		user_nick_name = p_nick_name;
	}

	/**
	 * A space is appended before conversion, so "bob" is passed to Utils.setTextBase64 as "bob ";
	 * if that call throws, "bob " with the trailing space is returned.
	 */
	public String getUser_nick_name(boolean base64) {
		String p_nick_name = user_nick_name.trim();
		if (base64 && !p_nick_name.isEmpty()) {
			try {
				p_nick_name = p_nick_name + " ";
				p_nick_name = Utils.setTextBase64(p_nick_name);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Not supported encoding.");
			}
		} 
		return p_nick_name;
	}
	
	public void setUser_avatar(String p_avatar) {
		user_avatar = p_avatar;
	}
	
	public String getUser_avatar() {
		return user_avatar;
	}

	/**
	 * Works like setUser_nick_name: an empty state is stored unconverted, and an encoding failure
	 * stores the raw input.
	 */
	public void setUser_state(String p_state, boolean base64) {
		if (base64 && !p_state.isEmpty()) {
			try {
				p_state = Utils.getTextBase64(p_state);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Not supported encoding.");
			}
		} 
		user_state = p_state;
	}

	/**
	 * Works like getUser_nick_name: "away" becomes "away " before conversion, and an encoding
	 * failure returns that padded string.
	 */
	public String getUser_state(boolean base64) {
		String p_state = user_state.trim();
		if (base64 && !p_state.isEmpty()) {
			try {
				p_state = p_state + " ";
				p_state = Utils.setTextBase64(p_state);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Not supported encoding.");
			}
		} 
		return p_state;
	}
	
	public void setPassword(String p_password) {
		password = p_password;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setFakePassword(String p_fake_password) {
		fake_password = p_fake_password;
	}
	
	public String getFakePassword() {
		return fake_password;
	}
	
	public void setOption_fake_password(int p_option_fake_password) {
		option_fake_password = p_option_fake_password;
	}
	
	public int getOption_fake_password() {
		return option_fake_password;
	}
	
	public void setUser_notification(int p_notification) {
		user_notification = p_notification;
	}
	
	public int getUser_notification() {
		return user_notification;
	}
	
	public void setUser_notification_place(int p_notification_place) {
		user_notification_place = p_notification_place;
	}
	
	public int getUser_notification_place() {
		return user_notification_place;
	}
	
	public void setUser_time_limit(int p_time_limit) {
		user_time_limit = p_time_limit;
	}
	
	public int getUser_time_limit() {
		return user_time_limit;
	}
	
	public void setIP_Server(String p_ip_server) {
		IP_Server = p_ip_server;
	}
	
	public String getIP_Server() {
		return IP_Server;
	}
	
	public void setURL_connect(String p_url_connect) {
		URL_connect = p_url_connect;
	}
	
	public String getURL_connect() {
		return URL_connect;
	}
	
	public void setChat_compact(boolean p_chat_compact) {
		chat_compact = p_chat_compact;
	}
	
	public boolean getChat_compact() {
		return chat_compact;
	}
	
	public void setApp_fake_password(boolean p_app_fake_password) {
		app_fake_password = p_app_fake_password;
	}
	
	public boolean getApp_fake_password() {
		return app_fake_password;
	}
	
	public void setPassword_protect(int p_password_protect) {
		password_protect = p_password_protect;
	}
	
	public int getPassword_protect() {
		return password_protect;
	}
	
	public void setPush(int p_push) {
		push = p_push;
	}
	
	public int getPush() {
		return push;
	}

	public void setData_contact(String p_data_contact) {
		data_contact = p_data_contact;
	}
	
	public String getData_contact() {
		return data_contact;
	}
	
}
