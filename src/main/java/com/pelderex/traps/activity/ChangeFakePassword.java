package com.pelderex.traps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelderex.traps.R;
import com.pelderex.traps.project.Settings;

/**
 * Changes the fake password; the only check is that the new value is not empty, and there is no
 * confirmation field.
 */
public class ChangeFakePassword extends Activity {
	
	// Tag used on log messages.
    private static final String TAG = ChangeFakePassword.class.getSimpleName();
    
	private EditText password;
	private Button ok;
	private Button cancel;
	private Settings settingsAccount;
	
    // Active password protection.
    private boolean password_protect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_fake_password);
		
    	// Use MODE_PRIVATE
    	settingsAccount = new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
		
		// Fake password.
		password = (EditText) findViewById(R.id.fake_password);
		ok = (Button)findViewById(R.id.btnOkFakePassword);
		cancel = (Button)findViewById(R.id.btnCancelFakePassword);
		
		// Listener to button ok and cancel.
		ok.setOnClickListener(optionOk);
		cancel.setOnClickListener(optionCancel);
		
	}
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	    		
		// Checking if active query password.
    	settingsAccount = new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
    	// With protection on, returning here goes back through Account and this screen is
    	// finished.
    	password_protect = (settingsAccount.getPassword_protect() == 1);
    	
    	if (password_protect){	

			// Start intent Account.
			Intent intent = new Intent(this, Account.class);
			startActivity(intent);
			finish();

    	}
    }
	
    /**
     * Listener to ok button
     */
    View.OnClickListener optionOk = new View.OnClickListener() {
        public void onClick(View v) {

	        if (v == ok) {
	            	
	            // Read new password from phone. 
	        	boolean confirm = true;
	            // An empty entry shows an error and nothing is saved.
	            if (!checkPasswords()) {
	            	// Display error password.
	            	confirm = false;	
	            	password.setError(getString(R.string.login_wrong_pass));
	            }
	       
	            if (confirm) {

                	// Save settings parameters.
            		settingsAccount.setFakePassword(password.getText().toString());
										
					// Save the changes.
					settingsAccount.saveSettings();
					
					onSuccess();   	  
	            }
					
	        }
	    }
    };
	
    /**
     * Listener to cancel button
     */
    View.OnClickListener optionCancel = new View.OnClickListener() {
        // This screen is not finished, so it stays beneath the settings list.
        public void onClick(View v) {
		
        	// Go back to the settings list.
			startActivity(new Intent(ChangeFakePassword.this, SettingsList.class));
						
	    }
    };
	
	/**
	 * Shows the settings list.
	 */
	private void onSuccess() {
		
	    // Start intent for the class SettingsList.
		Intent intent = new Intent(this, SettingsList.class);
		// CLEAR_TOP plus finish returns to an existing settings list instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
		finish();
			
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no items are shown; Up is still handled below.
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
		case android.R.id.home:
            // This ID represents the Home or Up button.
            NavUtils.navigateUpFromSameTask(this);
            return true;	
        default:
        	return super.onOptionsItemSelected(item);
		}	
	}
	
	private boolean checkPasswords(){
		
		// Get password from EditText. 
		CharSequence pass = password.getText();
		
		// Must be not empty.
		return (!TextUtils.isEmpty(pass)); 
	}
	
	
}
