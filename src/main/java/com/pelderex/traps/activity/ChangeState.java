/*
 * Lets the user edit the account state text and send it to the server with the other account
 * fields. onCreate loads the settings and fills the field. When online, the OK listener puts the
 * typed value into settingsAccount and runs SettingsAccountTask. The task calls settingsStatus in
 * the background, then saves settings and returns to SettingsList, or shows an error toast. The
 * order matters because settingsStatus reads the state back from settingsAccount to build the
 * request.
 */
package com.pelderex.traps.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelderex.traps.R;
import com.pelderex.traps.io.SystemConnectivity;
import com.pelderex.traps.project.Settings;
import com.pelderex.traps.service.getHttp;
import com.pelderex.traps.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeState  extends Activity  {

	private final static String TAG = ChangeState.class.getSimpleName();

	private Context context;
	private EditText state;
	private Button ok;
	private Button cancel;

	private ProgressDialog pDialog;
	private Settings settingsAccount;

	String user_id = null;
	private boolean isConnected;
	private boolean password_protect;
	boolean result_back;
	private String data = null;
	private String URL_connect = null;
	int logStatus = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_state);
		context = this;
		isConnected = SystemConnectivity.isConnectivity(context);
		settingsAccount = new Settings(getSharedPreferences("mSettings",
				Context.MODE_PRIVATE), 2);
		URL_connect = settingsAccount.getURL_connect();
		user_id = settingsAccount.getUser_id();
		state = (EditText) findViewById(R.id.create_state);
		state.setText(settingsAccount.getUser_state(false));
		ok = (Button) findViewById(R.id.btnOkState);
		cancel = (Button) findViewById(R.id.btnCancelState);
		ok.setOnClickListener(optionOk);
		cancel.setOnClickListener(optionCancel);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Settings are reread on restart so that a protection flag changed while this screen was
		// stopped is seen. A value of 1 sends the user to Account and finishes this screen.
		settingsAccount = new Settings(getSharedPreferences("mSettings",
				Context.MODE_PRIVATE), 2);
		password_protect = settingsAccount.getPassword_protect() == 1;
		if (password_protect) {
			startActivity(new Intent(this, Account.class));
			finish();
		}
	}

	View.OnClickListener optionOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String value = state.getText().toString();
			settingsAccount.setUser_state(value, false);
			// Connectivity is checked again on each tap; the value read in onCreate is not used
			// here. When offline, saveSettings is never reached.
			isConnected = SystemConnectivity.isConnectivity(context);
			if (isConnected) {
				new SettingsAccountTask().execute(user_id);
			} else {
				errorConnectivity();
			}
		}
	};

	View.OnClickListener optionCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// SettingsList is started without finish(), so Back returns to this screen.
			startActivity(new Intent(ChangeState.this, SettingsList.class));
		}
	};

	private void onAccountSuccess() {
		Intent i = new Intent(this, SettingsList.class);
		i.putExtra("user_id", user_id);
		// CLEAR_TOP brings an existing SettingsList in the task forward and removes the activities
		// above it; finish() also removes this one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	public void errorConnectivity() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(200);
		Toast toast1 = Toast.makeText(getApplicationContext(),
				R.string.network_error_prompt, Toast.LENGTH_SHORT);
		toast1.show();
	}

	public void err_login() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(200);
		Toast toast1 = Toast.makeText(getApplicationContext(), "Error...",
				Toast.LENGTH_SHORT);
		toast1.show();
	}

	/**
	 * Called from doInBackground, so it blocks a worker thread on the HTTP call and writes data
	 * and logStatus from there. An exception, a null reply or an empty reply returns false.
	 * Otherwise the parsed reply decides; for example, Utils.NONE sets logStatus 2 and returns
	 * true. The userid argument is unused; the id in the request is read from settingsAccount.
	 */
	public boolean settingsStatus(String userid) {
		boolean success = false;
		// account settings update request
		ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();
		getParameters2send.add(new BasicNameValuePair("f", "6"));
		getParameters2send.add(new BasicNameValuePair("u",
				settingsAccount.getUser_id()));
		getParameters2send.add(new BasicNameValuePair("k",
				settingsAccount.getUser_nick_name(true)));
		getParameters2send.add(new BasicNameValuePair("s",
				settingsAccount.getUser_state(true)));
		getParameters2send.add(new BasicNameValuePair("n",
				String.valueOf(settingsAccount.getUser_notification())));
		getParameters2send.add(new BasicNameValuePair("d",
				String.valueOf(settingsAccount.getUser_time_limit())));
		// get data
		try {
			// Any exception from the request becomes a null reply, which the check below turns
			// into a false result.
			data = getHttp.excuteGet(getParameters2send, URL_connect);
		} catch (Exception e) {
			data = null;
		}
		if (data != null) {
			if (data.length() > 0) {
				try {
					int result = Utils.getResponse(data);
					if (result == Utils.ERROR) {
						logStatus = 0;
					} else if (result == Utils.NONE) {
						logStatus = 2;
					} else {
						logStatus = 1;
					}
				} catch (Exception e) {
					// A reply that can't be parsed counts as an error.
					Log.i(TAG, "ERROR");
					logStatus = 0;
				}
				// Every status but ERROR is treated as success, including NONE.
				if (logStatus != 0) {
					success = true;
				} else {
					success = false;
				}
			}
		}
		return success;
	}

	class SettingsAccountTask extends AsyncTask<String, String, String> {
		String user;

		protected void onPreExecute() {
			pDialog = new ProgressDialog(ChangeState.this);
			pDialog.setTitle(getString(R.string.progress_title));
			pDialog.setMessage(getString(R.string.progress_message));
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			user = args[0];
			// args[0] is kept in user, but the request uses the field user_id, which holds the
			// same value that was passed to execute.
			boolean result = settingsStatus(user_id);
			return result ? "ok" : "err";
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Saving happens only after a successful reply. On "err" the error toast is shown and
			// this screen stays open.
			if (result.equals("ok")) {
				settingsAccount.saveSettings();
				onAccountSuccess();
			} else {
				err_login();
			}
		}
	}
}
