/*
 * Lets the user change the stored password after confirming the current one. A shared
 * NotEmptyTextWatcher keeps OK enabled only while all three fields hold text. The OK listener
 * checks the fields against the saved password, stores the new one in settingsAccount and runs
 * ChangePasswordTask. On an "ok" result the task saves settings and returns to SettingsList.
 * changePassword makes no network request, so the task's result comes only from that method.
 */
package com.pelderex.traps.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelderex.traps.R;
import com.pelderex.traps.project.Settings;

public class ChangePassword extends Activity {

	private final static String TAG = ChangePassword.class.getSimpleName();

	private EditText password;
	private EditText newPassword;
	private EditText confirmPassword;
	private Button ok;
	private Button cancel;

	private ProgressDialog pDialog;
	private Settings settingsAccount;

	String user_id = null;
	private boolean password_protect;
	boolean result_back;
	int logStatus = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		settingsAccount = new Settings(getSharedPreferences("mSettings",
				Context.MODE_PRIVATE), 2);
		user_id = settingsAccount.getUser_id();
		password = (EditText) findViewById(R.id.password);
		newPassword = (EditText) findViewById(R.id.create_password);
		confirmPassword = (EditText) findViewById(R.id.create_confirm_password);
		ok = (Button) findViewById(R.id.btnOkPassword);
		cancel = (Button) findViewById(R.id.btnCancelPassword);
		ok.setOnClickListener(optionOk);
		cancel.setOnClickListener(optionCancel);
		// One watcher instance can serve all three fields because it rereads every field rather
		// than only the edited one.
		NotEmptyTextWatcher watcher = new NotEmptyTextWatcher();
		password.addTextChangedListener(watcher);
		newPassword.addTextChangedListener(watcher);
		confirmPassword.addTextChangedListener(watcher);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		settingsAccount = new Settings(getSharedPreferences("mSettings",
				Context.MODE_PRIVATE), 2);
		password_protect = settingsAccount.getPassword_protect() == 1;
		// With getPassword_protect() equal to 1, returning here after being stopped sends the user
		// to Account and finishes this screen.
		if (password_protect) {
			startActivity(new Intent(this, Account.class));
			finish();
		}
	}

	View.OnClickListener optionOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ok) {
				boolean cancel = false;
				// On a mismatch all three fields get the same error text, because checkPasswords
				// does not report which condition failed.
				if (!checkPasswords()) {
					password
							.setError(getString(R.string.login_wrong_pass));
					newPassword.setError(getString(R.string.login_wrong_pass));
					confirmPassword.setError(getString(R.string.login_wrong_pass));
					cancel = true;
				}

				if (!cancel) {
					settingsAccount
							.setPassword(newPassword.getText().toString());
					// The new password is handed to settingsAccount before the task runs and is
					// saved only when the task reports "ok". The literal "u" becomes args[0].
					new ChangePasswordTask().execute("u", "p");
				}
			}
		}
	};

	View.OnClickListener optionCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(ChangePassword.this, SettingsList.class));
		}
	};

	private void onAccountSuccess() {
		Intent i = new Intent(this, SettingsList.class);
		i.putExtra("user_id", user_id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	public void err_login() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(200);
		Toast toast1 = Toast.makeText(getApplicationContext(), "Error...",
				Toast.LENGTH_SHORT);
		toast1.show();
	}

	/**
	 * True only when the current field is non-empty and matches the saved password, and the new
	 * field is non-empty and matches the confirmation. Example: saved "abc", current "abc", new
	 * "x1", confirm "x2" gives false from the last test. TextUtils.equals compares characters, so
	 * an Editable matches an equal String.
	 */
	private boolean checkPasswords() {
		CharSequence pass = password.getText();
		CharSequence passNew = newPassword.getText();
		CharSequence passConfirm = confirmPassword.getText();
		CharSequence passSaved = settingsAccount.getPassword();
		boolean result = !(TextUtils.isEmpty(pass) || !TextUtils.equals(pass,
				passSaved)
				|| TextUtils.isEmpty(passNew) || !TextUtils.equals(passNew,
				passConfirm));
		return result;
	}

	/**
	 * Sets logStatus to 1 and returns true without reading userid, so the task always reports
	 * "ok".
	 */
	public boolean changePassword(String userid) {
		logStatus = 1;
		return true;
	}

	class ChangePasswordTask extends AsyncTask<String, String, String> {
		String user;

		protected void onPreExecute() {
			pDialog = new ProgressDialog(ChangePassword.this);
			pDialog.setTitle(getString(R.string.progress_title));
			pDialog.setMessage(getString(R.string.progress_message));
			pDialog.setIndeterminate(false);
			// The user can't dismiss the dialog; only onPostExecute closes it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			user = args[0];
			boolean result = changePassword(user);
			return result ? "ok" : "err";
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (result.equals("ok")) {
				settingsAccount.saveSettings();
				onAccountSuccess();
			} else {
				err_login();
			}
		}
	}

	private class NotEmptyTextWatcher implements TextWatcher {

		/**
		 * Recomputes from all three fields on every edit, so clearing any one of them disables OK.
		 */
		public void afterTextChanged(Editable editable) {
			boolean enabled = !TextUtils.isEmpty(password.getText())
					&& !TextUtils.isEmpty(newPassword.getText())
					&& !TextUtils.isEmpty(confirmPassword.getText());
			ok.setEnabled(enabled);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
