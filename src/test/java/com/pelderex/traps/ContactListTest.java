/*
 * Tests the ContactList screen: its rows, states and avatars, and the version request with f=4.
 * They also cover invitations shared from an empty list or the menu, and clicks that open Chat for
 * a friend or AddContact for a request to confirm. Further tests cover deletion after a long
 * press, and locking the session with f=16 on stop followed by a return through Account on
 * restart. The last ones check the cached list when the server is down, refresh on a
 * "notification_push" broadcast, and the retry offered when the device starts offline.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelderex.traps.activity.Account;
import com.pelderex.traps.activity.AddContact;
import com.pelderex.traps.activity.Chat;
import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.project.Contact;
import com.pelderex.traps.service.getHttp;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ContactListTest extends Host {

	/**
	 * Signs in the given user and opens the list.
	 */
	private ContactList list(String id) {
		signIn(id, 1);
		return start(ContactList.class, new Intent());
	}

	@Test
	public void showsContactsWithStatesAndAvatars() {
		ContactList list = list(ANN);
		// The third column is a count for a friend and "Pending" for an open request.
		assertEquals(Arrays.asList("Bob", "Working", "1"), row(list, 0));
		assertEquals(Arrays.asList("Cid", "Away", "Pending"), row(list, 1));
		idle();
		assertTrue(server.requests().contains("GET /Cheaters/avtrs/bob.jpg"));
		// The list also reports the app version with f=4.
		assertTrue(server.requests().contains("GET /Cheaters/insert f=4&u=" + ANN + "&v=1.0&k="));
		// A row that showed Bob's avatar shows the placeholder for a contact with a blank one.
		ListView view = (ListView) list.findViewById(R.id.list);
		View row = view.getAdapter().getView(0, null, view);
		idle();
		ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		Drawable bob = avatar.getDrawable();
		((Contact) view.getAdapter().getItem(1)).setUser_avatar(" ");
		view.getAdapter().getView(1, row, view);
		assertNotSame(bob, avatar.getDrawable());
		assertEquals(R.drawable.my_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void emptyListInvitesThroughShare() {
		// FAY has no contacts, so the list opens a dialog whose positive button shares an
		// invitation.
		ContactList list = list(FAY);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The invitation text includes the user's own id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(FAY));
	}

	@Test
	public void shareMenuSharesTheInvitation() {
		ContactList list = list(ANN);
		shadowOf(list).clickMenuItem(R.id.contact_list_menu_share);
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		// The menu shares invitation_message exactly as written.
		assertEquals(app.getString(R.string.invitation_message), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void friendRowOpensChatAndConfirmRowOpensAddContact() {
		ContactList list = list(ANN);
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		Intent chat = next();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(BOB, ((Contact) chat.getParcelableExtra("obj_contact")).getUser_id());
		// For Cid, the first row is Ann's pending request, so a click opens AddContact with Ann's
		// contact.
		list = list(CID);
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		Intent add = next();
		assertEquals(AddContact.class.getName(), add.getComponent().getClassName());
		assertEquals(ANN, ((Contact) add.getParcelableExtra("obj_contact")).getUser_id());
	}

	@Test
	public void longPressAndYesDeletesTheFriendOnBothSides() {
		ContactList list = list(ANN);
		ListView view = (ListView) list.findViewById(R.id.list);
		// Calls the listener directly with a null view and position 0, which is Bob.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Bob"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Cid1", names(list));
		// The deletion removes Bob from Ann's list and Ann from Bob's list.
		assertEquals("", names(list(BOB)));
	}

	@Test
	public void returnWithProtectionLocksTheSession() {
		signIn(ANN, 1);
		((TrapsApplication) app).setConnected(true);
		ActivityController<ContactList> controller = Robolectric.buildActivity(ContactList.class).setup();
		// Stopping the list sends f=16 for the user.
		controller.pause().stop();
		assertTrue(server.requests().contains("GET /Cheaters/insert f=16&u=" + ANN + "&k="));
		// With protection set to 1, restart opens Account and marks the session locked.
		controller.restart();
		assertEquals(Account.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(((TrapsApplication) app).isConnected());
		controller.destroy();
	}

	@Test
	public void cachedListShowsWhenTheServerIsDown() {
		list(ANN);
		// The first list call has already loaded the contacts, so the second start has a cache to
		// fall back on.
		server.stop();
		assertEquals("Bob2 Cid1", names(start(ContactList.class, new Intent())));
	}

	@Test
	public void pushBroadcastRefreshesTheList() throws Exception {
		signIn(ANN, 1);
		app.getSharedPreferences("mSettings", 0).edit().putInt("app_push", 1).commit();
		ContactList list = start(ContactList.class, new Intent());
		ArrayList<NameValuePair> accept = new ArrayList<NameValuePair>();
		accept.add(new BasicNameValuePair("f", "5"));
		accept.add(new BasicNameValuePair("u", CID));
		accept.add(new BasicNameValuePair("n", ANN));
		// Cid accepts Ann's request directly through getHttp with a=2, which leaves the open list
		// unchanged.
		accept.add(new BasicNameValuePair("a", "2"));
		getHttp.excuteGet(accept, URL);
		assertEquals("Bob2 Cid1", names(list));
		// Only the broadcast makes the list reload and show Cid's new value.
		app.sendBroadcast(new Intent("notification_push").putExtra("push", "1"));
		idle();
		assertEquals("Bob2 Cid2", names(list));
	}

	@Test
	public void offlineWithoutCacheOffersRetry() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile network info is saved so it can be restored after the offline start.
		NetworkInfo mobile = cm.getNetworkInfo(0);
		// Network 0 is marked disconnected before the list opens, so there is neither a connection
		// nor a cache.
		shadowOf(cm).setNetworkInfo(0, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, true, NetworkInfo.State.DISCONNECTED));
		ContactList list = list(ANN);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The network is restored before retrying, so the negative button's retry can load the
		// list.
		shadowOf(cm).setNetworkInfo(0, mobile);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Bob2 Cid1", names(list));
	}
}
