package com.pelderex.traps;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * Starts the app as a phone's launcher would, against the server stand-in, follows each screen
 * that it opens and prints the texts shown on it: mvn -q test -Dtest=Start
 */
public class Start extends Host {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity screen = start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
			System.out.println(screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "")
					+ ": " + texts(screen.findViewById(android.R.id.content)));
			intent = next();
		}
	}
}
