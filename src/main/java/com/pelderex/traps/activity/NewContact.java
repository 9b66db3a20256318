/*
 * Sends a contact request for the id the user types. The server URL and the user's own id come
 * straight from the "mSettings" preferences, and default to "" when absent. A click trims the id,
 * rejects it when empty, checks connectivity, then runs asyncNewContact. That task shows a
 * progress dialog that cannot be cancelled, calls contactRequest off the UI thread, and maps the
 * result to "ok" or "err". On "ok" it returns to ContactList, and otherwise it shows an error
 * toast and stays.
 */
package com.pelderex.traps.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelderex.traps.R;
import com.pelderex.traps.io.SystemConnectivity;
import com.pelderex.traps.service.getHttp;
import com.pelderex.traps.utils.LogUtils;
import com.pelderex.traps.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen that asks another user, by id, to become a contact.
 */
public class NewContact extends Activity {

	// Tag used on log messages.
	private final static String TAG = LogUtils.makeLogTag(NewContact.class);
	/**
	 * The activity itself, used for the connectivity check inside the listener.
	 */
	private Context context;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the same task.
	 */
	private ProgressDialog pDialog;
	/**
	 * Holds only the result of the latest click's check.
	 */
	private boolean isConnected;
	private SharedPreferences mSettings;

	private EditText friendId;
	private String user_id = null;
	private String URL_connect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_contact);

		context = this;

		// Load the value in the settings file.
		mSettings = getSharedPreferences("mSettings", Context.MODE_PRIVATE);
		// Both values are read once, so a change to the settings shows only when the screen is
		// created again.
		URL_connect = mSettings.getString("url_connect", "");
		user_id = mSettings.getString("account_userID", "");

		friendId = (EditText) findViewById(R.id.new_contact_id);
		findViewById(R.id.btnOkNewContact).setOnClickListener(optionOk);
	}

	View.OnClickListener optionOk = new View.OnClickListener() {
		public void onClick(View v) {
			// The trimmed id is what gets sent.
			String id = friendId.getText().toString().trim();
			if (id.isEmpty()) {
				friendId.setError(getString(R.string.new_contact_empty));
				return;
			}
			// Checking network status.
			isConnected = SystemConnectivity.isConnectivity(context);
			if (isConnected) {
				// The argument order matches contactRequest(params[0], params[1]): own id first,
				// then the friend's id.
				new asyncNewContact().execute(user_id, id);
			} else {
				errorConnectivity();
			}
		}
	};

	public void errorConnectivity() {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200); //in milliseconds
		Toast.makeText(getApplicationContext(), R.string.network_error_prompt, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends the request (f = "3"). True only when the server answers success.
	 */
	public boolean contactRequest(String userid, String userfriendid) {
		ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();
		// The pairs are f=3, u, n and an empty k, with no message.
		getParameters2send.add(new BasicNameValuePair("f", "3"));
		getParameters2send.add(new BasicNameValuePair("u", userid));
		getParameters2send.add(new BasicNameValuePair("n", userfriendid));
		getParameters2send.add(new BasicNameValuePair("k", ""));
		try {
			String data = getHttp.excuteGet(getParameters2send, URL_connect);
			// Needs a reply of at least three characters that Utils.getResponse reads as SUCCESS.
			return data.length() >= 3 && Utils.getResponse(data) == Utils.SUCCESS;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// Network and HTTP failures count the same as a refusal.
			return false;
		}
	}

	class asyncNewContact extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(NewContact.this);
			pDialog.setTitle(getString(R.string.progress_title));
			pDialog.setMessage(getString(R.string.progress_message));
			pDialog.setIndeterminate(false);
			// Not cancellable, so the user cannot leave the dialog while the request runs.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return contactRequest(params[0], params[1]) ? "ok" : "err";
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before either branch, so the dialog never outlives the task.
			pDialog.dismiss();
			if (result.equals("ok")) {
				// Back to the contact list, which now shows the request as pending.
				Intent intent = new Intent(NewContact.this, ContactList.class);
				// With CLEAR_TOP, an existing ContactList in the task is brought forward and the
				// screens above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.new_contact_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
