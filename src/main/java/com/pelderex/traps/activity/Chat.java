/*
 * Shows the conversation with the one contact passed in the intent, and sends new messages to it.
 * onCreate reads the server URL and user id from Settings and shows an empty list. onResume
 * registers for "notification_push_chat" broadcasts and loads the conversation, and onPause
 * unregisters. Loading and sending both go through chatRequest, which returns the reply only when
 * the server reports success. A load replaces the adapter with the parsed messages, while a
 * successful send appends a local message to the current adapter. Every request checks
 * connectivity first and vibrates and toasts when the network is down.
 */
package com.pelderex.traps.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderex.traps.R;
import com.pelderex.traps.io.SystemConnectivity;
import com.pelderex.traps.project.Contact;
import com.pelderex.traps.project.Message;
import com.pelderex.traps.project.MessageListBaseAdapter;
import com.pelderex.traps.project.Settings;
import com.pelderex.traps.service.getHttp;
import com.pelderex.traps.utils.LogUtils;
import com.pelderex.traps.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The conversation with one contact: its messages, and a field to send another.
 */
public class Chat extends Activity {

	/**
	 * Resolves to the simple class name, "Chat".
	 */
	private static final String TAG = LogUtils.makeLogTag(Chat.class);

	/**
	 * The activity itself, kept so the click listener and the receiver can run connectivity
	 * checks.
	 */
	private Context context;
	private Settings settingsAccount;
	/**
	 * Read once in onCreate and sent as "u" on every request.
	 */
	private String user_id;
	private String URL_connect;
	/**
	 * Its id is sent as "n" and its name fills the header.
	 */
	private Contact contact;

	private ListView listView;
	private EditText message;
	/**
	 * Replaced by each load, so asyncSend appends to whichever list was loaded last.
	 */
	private MessageListBaseAdapter adapter;
	private IntentFilter myFilter;

	/**
	 * Each "notification_push_chat" broadcast reloads the conversation.
	 */
	private BroadcastReceiver myReceiverChat = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs only while registered, between onResume and onPause, so broadcasts that arrive
			// while the screen is paused do not reload it.
			getConversation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		context = this;

		// The second argument, 2, is passed to Settings as it stands.
		settingsAccount = new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
		URL_connect = settingsAccount.getURL_connect();
		user_id = settingsAccount.getUser_id();

		// The intent must carry a Contact under "obj_contact", or the header line below fails.
		contact = getIntent().getExtras().getParcelable("obj_contact");
		((TextView) findViewById(R.id.chat_contact_name)).setText(contact.getUser_name());

		// An empty adapter gives the view something to show before the first load returns.
		adapter = new MessageListBaseAdapter(this, new ArrayList<Message>());
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

		message = (EditText) findViewById(R.id.chat_message);
		findViewById(R.id.btnSendChat).setOnClickListener(optionSend);

		myFilter = new IntentFilter("notification_push_chat");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the receiver tied to the visible
		// screen, and every return reloads the conversation.
		registerReceiver(myReceiverChat, myFilter);
		getConversation();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(myReceiverChat);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// With password protection on, returning here goes back through Account.
		settingsAccount = new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
		if (settingsAccount.getPassword_protect() == 1) {
			startActivity(new Intent(this, Account.class));
			finish();
		}
	}

	View.OnClickListener optionSend = new View.OnClickListener() {
		public void onClick(View v) {
			String text = message.getText().toString();
			// A message of only spaces is rejected, but an accepted text is sent untrimmed.
			if (text.trim().isEmpty()) {
				message.setError(getString(R.string.chat_message_empty));
			} else if (SystemConnectivity.isConnectivity(context)) {
				new asyncSend().execute(text);
			} else {
				errorConnectivity();
			}
		}
	};

	private void getConversation() {
		if (SystemConnectivity.isConnectivity(context)) {
			new asyncConversation().execute();
		} else {
			errorConnectivity();
		}
	}

	/**
	 * Vibrates for 200 ms, then shows a short toast.
	 */
	public void errorConnectivity() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200);
		Toast.makeText(getApplicationContext(), R.string.network_error_prompt, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shown for any failed load or send, whatever the cause.
	 */
	public void err_login() {
		Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One request with the user and the contact; the reply, or null when the request fails.
	 */
	private String chatRequest(String f, String text) {
		// Pairs go out in this order: f, u, n, m only when text is given, then k, which is always
		// empty.
		ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();
		getParameters2send.add(new BasicNameValuePair("f", f));
		getParameters2send.add(new BasicNameValuePair("u", user_id));
		getParameters2send.add(new BasicNameValuePair("n", contact.getUser_id()));
		if (text != null) {
			getParameters2send.add(new BasicNameValuePair("m", text));
		}
		getParameters2send.add(new BasicNameValuePair("k", ""));
		try {
			String data = getHttp.excuteGet(getParameters2send, URL_connect);
			// Short-circuits on length: a two-character reply such as "ab" gives null without
			// calling getResponse.
			return data.length() >= 3 && Utils.getResponse(data) == Utils.SUCCESS ? data : null;
		} catch (Exception e) {
			// Any exception, including an HTTP error status that BasicResponseHandler rejects,
			// becomes a null result.
			Log.e(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Loads the conversation (f = "7").
	 */
	class asyncConversation extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return chatRequest("7", null);
		}

		@Override
		protected void onPostExecute(String data) {
			if (data != null) {
				// The whole reply is parsed into a new adapter, so the list shows exactly what the
				// server returned.
				adapter = new MessageListBaseAdapter(Chat.this, Message.getListMessage(data));
				listView.setAdapter(adapter);
			} else {
				err_login();
			}
		}
	}

	/**
	 * Sends the text (f = "8") and shows it as sent.
	 */
	class asyncSend extends AsyncTask<String, String, String> {
		String text;

		@Override
		protected String doInBackground(String... params) {
			// The plain text is kept so onPostExecute shows it rather than the Base64 form that is
			// sent.
			text = params[0];
			try {
				// Exceptions from the encoding are caught here as well and count as a failed send.
				return chatRequest("8", Utils.setTextBase64(text));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String data) {
			if (data != null) {
				// On success the message is shown locally as type 2 with the current date and the
				// image name "n", without reloading from the server.
				Message sent = new Message();
				sent.setDate(Utils.getNow(0));
				sent.setType(2);
				sent.setMessage(text);
				sent.setName_image("n");
				adapter.add(sent);
				adapter.notifyDataSetChanged();
				// The field is cleared only on success, so a failed text stays in place to send
				// again.
				message.setText("");
			} else {
				err_login();
			}
		}
	}
}
