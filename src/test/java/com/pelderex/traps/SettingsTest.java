/*
 * Runs the settings screens as Ann. The settings helper opens SettingsList from the contact list
 * menu. The edit helper clicks a row, follows to its editor, fills the fields and presses the
 * button after them. The unlock helper types a password on Account and returns the name of the
 * screen that opens. Changes to nick name and state show in the list and in Bob's view of Ann. A
 * password change needs the current password, a new fake password opens ContactList in fake mode,
 * and unchecking row 5 makes Login go straight to ContactList.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.pelderex.traps.activity.Account;
import com.pelderex.traps.activity.ChangePassword;
import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.activity.SettingsList;

import java.util.Arrays;

import org.junit.Test;

public class SettingsTest extends Host {

	private SettingsList settings() throws Exception {
		signIn(ANN, 1);
		ContactList list = start(ContactList.class, new Intent());
		shadowOf(list).clickMenuItem(R.id.menu_settings);
		return (SettingsList) follow();
	}

	/** Opens the editor of a row, fills its fields and presses its first button. */
	private Activity edit(SettingsList settings, int position, String... entries) throws Exception {
		shadowOf((ListView) settings.findViewById(R.id.list)).performItemClick(position);
		Activity editor = follow();
		// ids is indexed by row position, and each entry lists the fields in fill order with the
		// button last. entries.length therefore picks the button: three entries for row 2 press
		// ids[2][3]. Row 3 has no entry.
		int[][] ids = { { R.id.create_nick_name, R.id.btnOkNickName }, { R.id.create_state, R.id.btnOkState },
				{ R.id.password, R.id.create_password, R.id.create_confirm_password, R.id.btnOkPassword }, {},
				{ R.id.fake_password, R.id.btnOkFakePassword } };
		for (int i = 0; i < entries.length; i++) {
			((EditText) editor.findViewById(ids[position][i])).setText(entries[i]);
		}
		editor.findViewById(ids[position][entries.length]).performClick();
		idle();
		return editor;
	}

	private String unlock(String password) {
		Account account = start(Account.class, new Intent());
		((EditText) account.findViewById(R.id.login_type_pass)).setText(password);
		account.findViewById(R.id.next_account).performClick();
		idle();
		return nextName();
	}

	@Test
	public void nickNameAndStateReachTheFriendsList() throws Exception {
		SettingsList settings = settings();
		// Before any change, the nick name row shows Ann's id.
		assertEquals(Arrays.asList("Nick name", ANN), row(settings, 0));
		edit(settings, 0, "Annie");
		settings = (SettingsList) follow();
		assertEquals(Arrays.asList("Nick name", "Annie"), row(settings, 0));
		edit(settings, 1, "Climbing");
		settings = (SettingsList) follow();
		assertEquals(Arrays.asList("State", "Climbing"), row(settings, 1));
		// A reply that can't be read is a failed save.
		serverAnswers("ok");
		edit(settings, 1, "Resting");
		assertNull(next());
		signIn(BOB, 1);
		// Bob sees Ann's new nick name and "Climbing", not "Resting", so the failed save never
		// took effect.
		assertEquals(Arrays.asList("Annie", "Climbing", ""), row(start(ContactList.class, new Intent()), 0));
	}

	@Test
	public void passwordChangeChecksTheCurrentOne() throws Exception {
		SettingsList settings = settings();
		ChangePassword change = (ChangePassword) edit(settings, 2, "wrong", "tiger", "tiger");
		assertEquals(app.getString(R.string.login_wrong_pass),
				((EditText) change.findViewById(R.id.password)).getError().toString());
		assertNull(next());
		((EditText) change.findViewById(R.id.password)).setText("");
		assertTrue(!change.findViewById(R.id.btnOkPassword).isEnabled());
		edit(settings, 2, "secret", "tiger", "tiger");
		// The new password opens ContactList and the old one now opens nothing.
		assertEquals(ContactList.class.getName(), unlock("tiger"));
		assertNull(unlock("secret"));
	}

	@Test
	public void newFakePasswordOpensTheFakeMode() throws Exception {
		edit(settings(), 4, "ghost");
		assertEquals(ContactList.class.getName(), unlock("ghost"));
		// Fake mode is recorded in the preferences under app_fake_password_key.
		assertTrue(app.getSharedPreferences("mSettings", 0).getBoolean("app_fake_password_key", false));
	}

	@Test
	public void protectionOffLaunchesStraightToContactList() throws Exception {
		SettingsList settings = settings();
		// Clicking row 5 toggles protection; a fresh view of that row from the adapter shows its
		// box unchecked.
		shadowOf((ListView) settings.findViewById(R.id.list)).performItemClick(5);
		ListView list = (ListView) settings.findViewById(R.id.list);
		CheckBox box = (CheckBox) list.getAdapter().getView(5, null, list).findViewById(R.id.optionSettings);
		assertTrue(!box.isChecked());
		Login login = start(Login.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(ContactList.class.getName(), nextName());
	}
}
