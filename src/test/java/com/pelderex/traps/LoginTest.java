package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelderex.traps.activity.Account;
import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.activity.CreateAccount;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Host {

	@Test
	public void firstLaunchRegistersAndOpensCreateAccount() throws Exception {
		Login login = start(Login.class, new Intent(Intent.ACTION_MAIN));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(CreateAccount.class.getName(), next.getComponent().getClassName());
		String id = app.getSharedPreferences("mSettings", 0).getString("account_userID", "");
		assertEquals(7, id.length());
		assertEquals(id, next.getStringExtra("user_id"));
		assertTrue(server.requests().get(0).contains("f=1"));
	}

	@Test
	public void serverOutOfReachGivesErrorToast() throws Exception {
		server.stop();
		Login login = start(Login.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("Error login...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
