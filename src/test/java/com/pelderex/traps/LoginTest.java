/*
 * Launches Login with a MAIN intent against the seeded server and checks which screen it opens.
 * With no stored account, Login registers; its first request carries f=1. It then stores a
 * seven-character user id with state "Available" and fake-password option 1, and opens
 * CreateAccount with that id. With the server stopped, it shows an error toast and opens nothing.
 * Offline, it shows a dialog and sends nothing until the dialog's negative button retries. For a
 * stored account, protection 1 leads to Account unless the application is already connected, and
 * protection 0 leads to ContactList.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelderex.traps.activity.Account;
import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.activity.CreateAccount;
import com.pelderex.traps.project.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Host {

	@Test
	public void firstLaunchRegistersAndOpensCreateAccount() throws Exception {
		Login login = start(Login.class, new Intent(Intent.ACTION_MAIN));
		Intent next = next();
		assertEquals(CreateAccount.class.getName(), next.getComponent().getClassName());
		String id = app.getSharedPreferences("mSettings", 0).getString("account_userID", "");
		assertEquals(7, id.length());
		assertEquals(id, next.getStringExtra("user_id"));
		assertTrue(server.requests().get(0).contains("f=1"));
		Settings stored = new Settings(app.getSharedPreferences("mSettings", 0), 2);
		assertEquals("Available", stored.getUser_state(false));
		assertEquals(1, stored.getOption_fake_password());
	}

	@Test
	public void serverOutOfReachGivesErrorToast() throws Exception {
		// The server is stopped before Login starts, so the registration request finds nothing
		// listening.
		server.stop();
		Login login = start(Login.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("Error login...", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void offlineRetryRegistersOnceOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current mobile network info is kept so that the same network can be put back before
		// the retry.
		NetworkInfo mobile = cm.getNetworkInfo(0);
		shadowOf(cm).setNetworkInfo(0, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, true, NetworkInfo.State.DISCONNECTED));
		Login login = start(Login.class, new Intent(Intent.ACTION_MAIN));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing reached the server while the mobile network was down.
		assertTrue(server.requests().isEmpty());
		shadowOf(cm).setNetworkInfo(0, mobile);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the work posted by the retry finish before the check.
		idle();
		assertEquals(CreateAccount.class.getName(), nextName());
	}

	@Test
	public void laterLaunchesFollowProtectionAndSession() throws Exception {
		signIn(ANN, 1);
		assertEquals(Account.class.getName(), launch());
		signIn(ANN, 0);
		assertEquals(ContactList.class.getName(), launch());
		// Protection is set back to 1, so only the connected flag can explain why ContactList
		// opens.
		signIn(ANN, 1);
		((TrapsApplication) app).setConnected(true);
		assertEquals(ContactList.class.getName(), launch());
	}

	/**
	 * Each call starts a new Login, and nextName drops older starts, so the three launches in one
	 * test never see each other's intents.
	 */
	private String launch() {
		Login login = start(Login.class, new Intent(Intent.ACTION_MAIN));
		return nextName();
	}
}
