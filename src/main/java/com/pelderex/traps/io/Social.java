package com.pelderex.traps.io;

import android.content.Context;
import android.content.Intent;

import com.pelderex.traps.R;

/**
 * Sharing through the apps of the device.
 */
public class Social {

	private Social() {
	}

	/**
	 * Offers the text to every app that can send it.
	 */
	public static void share(Context context, String subject, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		context.startActivity(Intent.createChooser(intent, context.getText(R.string.menu_share)));
	}
}
