/*
 * Drives the CreateAccount screen through Host's helpers. The create helper fills the password and
 * confirmation fields of a newly started screen and clicks OK. The tests then read the stored
 * preferences, the application's connected flag and the next started activity. A matching pair
 * must replace the stored password, mark the application connected and pass the same user id on to
 * ContactList. A mismatched or empty pair must keep the "secret" password that signIn stored and
 * start nothing.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.activity.CreateAccount;

import org.junit.Test;

public class CreateAccountTest extends Host {

	/**
	 * The intent carries ANN as user_id, which is the id that a successful save must hand on to
	 * ContactList.
	 */
	private CreateAccount create(String password, String confirmation) {
		CreateAccount create = start(CreateAccount.class, new Intent().putExtra("user_id", ANN));
		((EditText) create.findViewById(R.id.create_password)).setText(password);
		((EditText) create.findViewById(R.id.create_confirm_password)).setText(confirmation);
		create.findViewById(R.id.btnOkCreateAccount).performClick();
		return create;
	}

	@Test
	public void savesPasswordAndOpensContactList() {
		signIn(ANN, 1);
		CreateAccount create = create("tiger", "tiger");
		assertEquals("tiger", app.getSharedPreferences("mSettings", 0).getString("account_password", ""));
		assertTrue(((TrapsApplication) app).isConnected());
		Intent next = next();
		assertEquals(ContactList.class.getName(), next.getComponent().getClassName());
		assertEquals(ANN, next.getStringExtra("user_id"));
		assertTrue(create.isFinishing());
	}

	@Test
	public void refusesUnequalOrEmptyEntries() {
		signIn(ANN, 1);
		// The pair { "", "" } shows that empty but equal entries are refused with the same
		// mismatch error, not with a separate message.
		for (String[] entries : new String[][] { { "tiger", "lion" }, { "", "" } }) {
			CreateAccount create = create(entries[0], entries[1]);
			assertEquals(app.getString(R.string.login_pass_mismatch),
					((EditText) create.findViewById(R.id.create_confirm_password)).getError().toString());
			// next() drops every activity started earlier, so each round checks only what its own
			// click started.
			assertNull(next());
		}
		assertEquals("secret", app.getSharedPreferences("mSettings", 0).getString("account_password", ""));
		assertFalse(((TrapsApplication) app).isConnected());
	}
}
