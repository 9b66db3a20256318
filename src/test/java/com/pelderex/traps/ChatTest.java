/*
 * Tests the Chat screen, reached by clicking the first row of the signed-in user's ContactList.
 * They check that sent messages show as type 2 locally and arrive as type 1 and unread on the
 * other side, that an image message downloads its picture, that blank text is never sent, and that
 * a "notification_push_chat" broadcast reloads the list.
 */
package com.pelderex.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderex.traps.activity.Chat;
import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.project.Message;
import com.pelderex.traps.service.getHttp;
import com.pelderex.traps.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class ChatTest extends Host {

	/**
	 * Opens the chat with the first contact in the list of the given user.
	 */
	private Chat chat(String id) throws Exception {
		signIn(id, 1);
		ContactList list = start(ContactList.class, new Intent());
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		return (Chat) follow();
	}

	/**
	 * Types the text, clicks send and waits for the task to finish.
	 */
	private static void send(Chat chat, String text) {
		((EditText) chat.findViewById(R.id.chat_message)).setText(text);
		chat.findViewById(R.id.btnSendChat).performClick();
		idle();
	}

	/**
	 * Reads from the adapter current at call time, because Chat replaces its adapter on each load.
	 */
	private static Message message(Chat chat, int i) {
		return (Message) ((ListView) chat.findViewById(R.id.list)).getAdapter().getItem(i);
	}

	@Test
	public void sentMessagesArriveUnreadAndShowAsIncoming() throws Exception {
		Chat chat = chat(ANN);
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.chat_contact_name)).getText().toString().trim());
		send(chat, "Hello Bob");
		send(chat, "Lunch?");
		// Position 0 is the existing message, so the second send lands at index 2 and is shown as
		// type 2.
		assertEquals(2, message(chat, 2).getType());
		signIn(BOB, 1);
		ContactList list = start(ContactList.class, new Intent());
		// Columns are the name, the state and the unread count, so Bob sees Ann with two unread
		// messages.
		assertEquals(Arrays.asList("Ann", "Hiking", "2"), row(list, 0));
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		chat = (Chat) follow();
		// The first message is Bob's own, type 2, while Ann's two messages follow it as type 1.
		assertEquals(2, message(chat, 0).getType());
		for (int i = 1; i <= 2; i++) {
			assertEquals(1, message(chat, i).getType());
			// The image column is empty, and the date text is whatever Utils.compareDate makes of
			// the stored date.
			assertEquals(Arrays.asList("", i == 1 ? "Hello Bob" : "Lunch?", Utils.compareDate(message(chat, i).getDate())),
					row(chat, i));
		}
		// After opening the chat, the unread count drops to 0.
		assertEquals(0, contacts(start(ContactList.class, new Intent())).get(0).getUser_amount_message());
	}

	@Test
	public void imageMessageShowsTheDownloadedPicture() throws Exception {
		Chat chat = chat(ANN);
		assertEquals("photo", message(chat, 0).getName_image());
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Building the row view starts the image download, and idle lets it finish.
		ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageChat);
		idle();
		assertTrue(server.requests().contains("GET /Cheaters/imgs/photo.jpg"));
		assertNotNull(image.getDrawable());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		Chat chat = chat(ANN);
		send(chat, " ");
		assertEquals(chat.getString(R.string.chat_message_empty),
				((EditText) chat.findViewById(R.id.chat_message)).getError().toString());
		// No request may carry f=8, the send function.
		for (String request : server.requests()) {
			assertFalse(request.contains("f=8"));
		}
	}

	@Test
	public void pushChatBroadcastReloadsTheConversation() throws Exception {
		Chat chat = chat(ANN);
		// Bob sends directly through getHttp, without any screen, so nothing reloads Ann's chat
		// yet.
		ArrayList<NameValuePair> message = new ArrayList<NameValuePair>();
		message.add(new BasicNameValuePair("f", "8"));
		message.add(new BasicNameValuePair("u", BOB));
		message.add(new BasicNameValuePair("n", ANN));
		message.add(new BasicNameValuePair("m", Utils.setTextBase64("Are you there?")));
		getHttp.excuteGet(message, URL);
		ListAdapter before = ((ListView) chat.findViewById(R.id.list)).getAdapter();
		// Still one message before the broadcast, which proves the reload comes from the receiver.
		assertEquals(1, before.getCount());
		app.sendBroadcast(new Intent("notification_push_chat").putExtra("push", "1"));
		idle();
		assertEquals("Are you there?", message(chat, 1).getMessage());
	}
}
