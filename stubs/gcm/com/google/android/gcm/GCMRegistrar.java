/*
 * Stand-in for the Google Cloud Messaging client library (com.google.android.gcm) and for the GCM
 * service behind it, neither of which can be had here. A device has GCM when Google's services
 * package, com.google.android.gsf, is installed; register then answers as the service would: it
 * makes a new registration id and sends it to the app in a REGISTRATION broadcast.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	static final String GSF_PACKAGE = "com.google.android.gsf";
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (!hasService(context)) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	public static void register(Context context, String... senderIds) {
		// Without Google's service nothing answers.
		if (hasService(context)) {
			Intent intent = new Intent(REGISTRATION);
			intent.setPackage(context.getPackageName());
			intent.addCategory(context.getPackageName());
			intent.putExtra("registration_id", UUID.randomUUID().toString());
			context.sendBroadcast(intent);
		}
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	private static boolean hasService(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
