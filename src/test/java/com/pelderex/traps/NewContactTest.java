/*
 * Walks a contact request between two seeded users with no links, Dan asking Eve. The ask helper
 * signs Dan in, opens NewContact from the contact list menu and submits an id. The answer helper
 * signs Eve in, expects Dan as the first row marked "Confirm", opens AddContact from that row and
 * presses a button. After ask, the screen that follows shows Eve as "Pending". Accepting leaves
 * each user with the other at friend state 2, while refusing leaves both lists empty. An unknown
 * or empty id links no one.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.traps.activity.AddContact;
import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.activity.NewContact;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewContactTest extends Host {

	private NewContact ask(String friendId) throws Exception {
		signIn(DAN, 1);
		ContactList list = start(ContactList.class, new Intent());
		shadowOf(list).clickMenuItem(R.id.contact_list_menu_add_contact);
		// follow starts the activity that the menu item launched, as the system would.
		NewContact add = (NewContact) follow();
		((EditText) add.findViewById(R.id.new_contact_id)).setText(friendId);
		add.findViewById(R.id.btnOkNewContact).performClick();
		// Idling runs the request posted by the click, so the server holds the link before the
		// next screen reads it.
		idle();
		return add;
	}

	private AddContact answer(int button) throws Exception {
		signIn(EVE, 1);
		ContactList list = start(ContactList.class, new Intent());
		assertEquals(Arrays.asList("Dan", "Here", "Confirm"), row(list, 0));
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		AddContact answer = (AddContact) follow();
		assertEquals("Dan wants to add you as a contact",
				((TextView) answer.findViewById(R.id.SubscriptionText)).getText().toString());
		answer.findViewById(button).performClick();
		idle();
		return answer;
	}

	@Test
	public void requestIsPendingThenAcceptedOnBothSides() throws Exception {
		ask(EVE);
		// follow runs whatever the OK click started, which this row check needs to be Dan's
		// contact list.
		assertEquals(Arrays.asList("Eve", "There", "Pending"), row(follow(), 0));
		answer(R.id.SubscriptionAccept);
		assertEquals("Dan2", names(follow()));
		signIn(DAN, 1);
		assertEquals("Eve2", names(start(ContactList.class, new Intent())));
	}

	@Test
	public void refusedRequestIsGoneFromBothLists() throws Exception {
		ask(EVE);
		answer(R.id.SubscriptionRefuse);
		assertEquals("", names(follow()));
		signIn(DAN, 1);
		assertEquals("", names(start(ContactList.class, new Intent())));
	}

	@Test
	public void unknownOrEmptyIdMakesNoLink() throws Exception {
		// "9999999" is not in the seed, so the server refuses it: a toast shows and no next screen
		// starts.
		NewContact add = ask("9999999");
		assertEquals(app.getString(R.string.new_contact_error), ShadowToast.getTextOfLatestToast());
		assertNull(next());
		// The empty id is caught on the field itself, before any request is sent.
		add = ask("");
		assertEquals(app.getString(R.string.new_contact_empty),
				((EditText) add.findViewById(R.id.new_contact_id)).getError().toString());
		// Dan's list still shows nobody after both attempts.
		assertEquals("", names(start(ContactList.class, new Intent())));
	}
}
