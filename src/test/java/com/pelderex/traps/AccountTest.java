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

	private String next(Account account) {
		Intent next = shadowOf(account).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void realPasswordOpensContactListWithoutGcm() {
		signIn(ANN, 1);
		Account account = unlock("secret");
		assertEquals(ContactList.class.getName(), next(account));
		SharedPreferences settings = app.getSharedPreferences("mSettings", 0);
		assertEquals(0, settings.getInt("app_push", -1));
		assertFalse(settings.getBoolean("app_fake_password_key", true));
	}

	@Test
	public void fakePasswordOpensAnEmptyListWithoutServer() throws Exception {
		signIn(ANN, 1);
		Account account = unlock("decoy");
		assertTrue(app.getSharedPreferences("mSettings", 0).getBoolean("app_fake_password_key", false));
		ContactList list = (ContactList) follow(account);
		assertTrue(contacts(list).isEmpty());
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void wrongPasswordStaysWithAnError() {
		signIn(ANN, 1);
		Account account = unlock("guess");
		assertEquals(app.getString(R.string.login_wrong_pass),
				((EditText) account.findViewById(R.id.login_type_pass)).getError().toString());
		assertNull(next(account));
	}

	@Test
	public void gcmTokenReachesServerAndIsSentOnNextUnlock() {
		installGcm();
		signIn(ANN, 1);
		assertEquals(ContactList.class.getName(), next(unlock("secret")));
		runServices();
		String token = GCMRegistrar.getRegistrationId(app);
		assertFalse(token.isEmpty());
		assertTrue(server.requests().contains("POST /Cheaters/insert f=2&u=" + ANN + "&t=" + token + "&k="));
		assertEquals(ContactList.class.getName(), next(unlock("secret")));
		assertEquals(1, app.getSharedPreferences("mSettings", 0).getInt("app_push", 0));
		assertTrue(server.requests().contains("GET /Cheaters/insert f=2&u=" + ANN + "&t=" + token + "&k="));
	}
}
