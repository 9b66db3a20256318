package com.pelderex.traps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelderex.traps.R;
import com.pelderex.traps.TrapsApplication;
import com.pelderex.traps.project.Settings;

/**
 * Screen that sets the password of a newly registered account, then opens its contact list.
 */
public class CreateAccount extends Activity {

	private final static String TAG = CreateAccount.class.getSimpleName();

	private EditText password;
	private EditText confirmPassword;
	private Button ok;
	private Settings settingsAccount;

	String user_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);
		settingsAccount = new Settings(getSharedPreferences("mSettings",
				Context.MODE_PRIVATE), 2);
		user_id = getIntent().getStringExtra("user_id");
		password = (EditText) findViewById(R.id.create_password);
		confirmPassword = (EditText) findViewById(R.id.create_confirm_password);
		ok = (Button) findViewById(R.id.btnOkCreateAccount);
		ok.setOnClickListener(optionOk);
	}

	View.OnClickListener optionOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty or unequal entry puts the same error on both fields and saves nothing.
			if (!checkPasswords()) {
				password.setError(getString(R.string.login_pass_mismatch));
				confirmPassword.setError(getString(R.string.login_pass_mismatch));
			} else {
				settingsAccount.setPassword(password.getText().toString());
				settingsAccount.saveSettings();
				onAccountSuccess();
			}
		}
	};

	/**
	 * True only when the password is not empty and equals the confirmation.
	 */
	private boolean checkPasswords() {
		CharSequence pass = password.getText();
		return !TextUtils.isEmpty(pass) && TextUtils.equals(pass, confirmPassword.getText());
	}

	/**
	 * Marks the session unlocked and shows the contact list.
	 */
	private void onAccountSuccess() {
		((TrapsApplication) getApplication()).setConnected(true);
		Intent i = new Intent(this, ContactList.class);
		i.putExtra("user_id", user_id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
