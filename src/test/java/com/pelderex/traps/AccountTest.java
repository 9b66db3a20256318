/*
 * Tests unlocking through the Account screen. unlock starts Account, types the password, clicks
 * next and waits, then returns the screen. The tests check that "secret" opens ContactList,
 * "decoy" sets the fake-password flag and opens an empty list without contacting the server, and
 * any other text shows an error. With GCM installed, the registration token is posted to the
 * server and sent again by GET on the next unlock.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.pelderex.traps.activity.Account;
import com.pelderex.traps.activity.ContactList;

import org.junit.Test;

public class AccountTest extends Host {

	private Account unlock(String password) {
		Account account = start(Account.class, new Intent());
		((EditText) account.findViewById(R.id.login_type_pass)).setText(password);
		account.findViewById(R.id.next_account).performClick();
		idle();
		return account;
	}

	@Test
	public void realPasswordOpensContactListWithoutGcm() {
		signIn(ANN, 1);
		unlock("secret");
		assertEquals(ContactList.class.getName(), nextName());
		SharedPreferences settings = app.getSharedPreferences("mSettings", 0);
		// Without GCM installed, app_push stays 0.
		assertEquals(0, settings.getInt("app_push", -1));
		// The real password must leave the fake-password flag false.
		assertFalse(settings.getBoolean("app_fake_password_key", true));
	}

	@Test
	public void fakePasswordOpensAnEmptyListWithoutServer() throws Exception {
		signIn(ANN, 1);
		unlock("decoy");
		assertTrue(app.getSharedPreferences("mSettings", 0).getBoolean("app_fake_password_key", false));
		ContactList list = (ContactList) follow();
		assertTrue(contacts(list).isEmpty());
		// The decoy must not cause any request at all.
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void wrongPasswordStaysWithAnError() {
		signIn(ANN, 1);
		Account account = unlock("guess");
		assertEquals(app.getString(R.string.login_wrong_pass),
				((EditText) account.findViewById(R.id.login_type_pass)).getError().toString());
		// A wrong password starts nothing.
		assertNull(nextName());
	}

	@Test
	public void gcmTokenReachesServerAndIsSentOnNextUnlock() throws Exception {
		installGcm();
		signIn(ANN, 1);
		unlock("secret");
		assertEquals(ContactList.class.getName(), nextName());
		runServices();
		String token = GCMRegistrar.getRegistrationId(app);
		assertFalse(token.isEmpty());
		// The first time, the token is sent by POST with f=2.
		assertTrue(server.requests().contains("POST /Cheaters/insert f=2&u=" + ANN + "&t=" + token + "&k="));
		unlock("secret");
		assertEquals(ContactList.class.getName(), nextName());
		assertEquals(1, app.getSharedPreferences("mSettings", 0).getInt("app_push", 0));
		// The next unlock sends the same token by GET, and app_push is then 1.
		assertTrue(server.requests().contains("GET /Cheaters/insert f=2&u=" + ANN + "&t=" + token + "&k="));
		// The server's error text keeps the user on the form.
		serverAnswers("users");
		unlock("secret");
		assertNull(nextName());
	}
}
