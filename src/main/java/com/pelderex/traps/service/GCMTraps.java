package com.pelderex.traps.service;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.pelderex.traps.R;

/**
 * Google Cloud Messaging for a screen: whether the device has it, and its registration.
 */
public class GCMTraps {

	private Activity activity;
	private Context context;

	public GCMTraps(Activity p_activity, Context p_context) {
		activity = p_activity;
		context = p_context;
	}

	/**
	 * True when the device can take GCM messages; when it cannot and showError is true, the user
	 * is told so.
	 */
	public boolean checkPlayServices(boolean showError) {
		try {
			GCMRegistrar.checkDevice(context);
			return true;
		} catch (UnsupportedOperationException e) {
			if (showError) {
				Toast.makeText(activity, R.string.gcm_not_available, Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}

	/**
	 * Registers the device when it has no registration id yet. The id arrives later, in
	 * GCMIntentService.onRegistered.
	 */
	public void GCMRegistration() {
		if ("".equals(getRegID())) {
			GCMRegistrar.register(context, GCMIntentService.SENDER_ID);
		}
	}

	/**
	 * The stored registration id, or "" when there is none.
	 */
	public String getRegID() {
		return GCMRegistrar.getRegistrationId(context);
	}
}
