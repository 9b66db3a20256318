package com.pelderex.traps.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderex.traps.R;
import com.pelderex.traps.io.SystemConnectivity;
import com.pelderex.traps.project.Settings;
import com.pelderex.traps.service.GCMTraps;
import com.pelderex.traps.service.getHttp;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Show account registration screen
 * 
 */
public class Account extends Activity {
   
    // Tag used on log messages.
    private static final String TAG = Account.class.getSimpleName();

    // UI references.
    private EditText password;                    //password
	private TextView mLoginStatusMessageView;     // Message show processing
    private View mLoginStatusView;                // Panel show processing
    private View mLoginFormView;
    private TextView errorText;                   // TextView Label for errors 
    private Button createButton;                  // Button create new account 

    // Password, confirm password and confirm para fake password.
    private boolean confirm_fake_password;
    String confirmPassword = null;
    String confirmFakePassword = null; 
    
    // Active password protection.
    private boolean password_protect;
	private int option_fake_password;
    
    // Check if disabled button createButton.
    private final NotEmptyTextWatcher mTextWatcher = new NotEmptyTextWatcher();

    // Object from settings.xml
    private Settings settingsAccount;           					         

    // Response from the server.
    private String data = null;
	
    // Google ID device.
    String registrationId;
    
	// Connectivity
    private boolean isConnected;
    
    // Connection to the server
    Context context;
	boolean result_back;
	
    // User ID.
    String user_id = null;
	
	// Manager to Google Cloud Messaging
	GCMTraps gcmTraps;
	
    /**
     * Reads the stored settings once; a later change to the stored passwords is not seen until
     * this screen is created again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_acount);
		
    	// get data from settings.xml using class Settings
        // Use MODE_PRIVATE
        settingsAccount = new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
	        
        // Get String URL_connect
        URL_connect = settingsAccount.getURL_connect();
                 
        // Get user ID.
        user_id = settingsAccount.getUser_id();            
        
        // Checking if active fake password option.
        option_fake_password = settingsAccount.getOption_fake_password();
        
        // Get real password.
        confirmPassword = settingsAccount.getPassword();
            	
    	// If activated fake password, get the fake password.
        if (option_fake_password == 1) {
        	// Stays null unless the fake password option is 1, so every later use of it also
        	// checks the option.
        	confirmFakePassword = settingsAccount.getFakePassword();
        }
        
        // If active query password.
        password_protect = (settingsAccount.getPassword_protect() == 1);

        // Set up the account form.
        mLoginFormView = findViewById(R.id.login_account_form);
        mLoginStatusView = findViewById(R.id.login_account_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
                   
        // Get the password and activate watcher.
        password = (EditText) findViewById(R.id.login_type_pass);
        password.addTextChangedListener(mTextWatcher);
        
        errorText = (TextView) findViewById(R.id.error_label);
        
        createButton = (Button) findViewById(R.id.next_account);
        createButton.setOnClickListener(optionNext);
        
        // With protection on, the button stays disabled until the first edit runs the watcher,
        // even if the field already holds text.
        if (password_protect)
        	createButton.setEnabled(false);
        
        context = getApplicationContext();
		
		// Checking network status.
		isConnected = SystemConnectivity.isConnectivity(context);

		//Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		gcmTraps = new GCMTraps(this, context);

		// Take the boolean result of the checkpoint that available google play services.
		boolean playServices = gcmTraps.checkPlayServices(true);
		// 1 when Play Services are available, otherwise 0; setRegistrationId later overwrites this
		// with the result of the token lookup.
		int push;

		// if the result is true active push notification option if false off.
		// Hold the push option.
		if(playServices)
			push=1;
		else
			push=0;
		
		// Save option push in the settings.xml
		settingsAccount.savePush(push);
		
		// Save data contact.		
		settingsAccount.saveDataContact("");
}

    /**
     * Every path ends on the contact list. Offline and no-token paths go there directly; only a
     * non-empty token waits for the server reply first.
     */
    private void setRegistrationId() {
	            
		// Checking network status.
		isConnected = SystemConnectivity.isConnectivity(context); 
	            
	    // connect to the internet available.
		if(isConnected){
			// get registration ID generated or the get method GCMRegistration	
		    	gcmTraps.GCMRegistration();
		    	registrationId = gcmTraps.getRegID();
		            	
		    	// Check if the device already has a token.
		    	boolean result = registrationId != null;
		    	// An empty token counts the same as null, so push is saved as 0 and nothing is
		    	// sent.
		    	result = result && !"".equals(registrationId); 
		    	
		    	// Hold the push option.
		    	int push=0;			
				if(result){push=1;}
		    	
		    	// Save option push in the settings.xml
		    	settingsAccount.savePush(push);
		        	
		    	// Asynchronuos for updated on the server token.
				if(push==1){
					// use the Async class to send the token on the server.
					setIDInBackground();
				}	
				else {
					// Go on to the contact list.
					onAccountSuccess();
					showProgress(false);
				}
			}
	    	// without internet connection, show alert.
	    	else {
	    		// After the toast the user still goes on to the contact list; the token is just
	    		// not sent.
	    		errorConnectivity();
			
	    	// Go on to the contact list.
	    	onAccountSuccess();
	    	showProgress(false);
	    }
	}
    
    public void hideKeyboard(){
        // hide keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
	}
    
    /**
     * Listener to Next button
     */
    View.OnClickListener optionNext = new View.OnClickListener() {
        // The listener acts only for createButton; clicks from any other view are ignored.
        public void onClick(View v) {

	        if (v == createButton) {
	            	
	            // Check the typed password. 
	        	boolean confirm = checkPasswords();
	            if (confirm) {

	                mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
	                showProgress(true);	                
	                
	                hideKeyboard();
	                
	                // If the fake password is confirmed, go on without registering the token.
	                if (confirm_fake_password) {
	                	// The fake password path never sends the token or contacts the server;
	                	// onAccountSuccess stores which password was used.
	                	showProgress(false);	                      	
	                	onAccountSuccess();                	  
	                }
	                
	                // Checked separately rather than with else; only the real password reaches
	                // token registration.
	                if (!confirm_fake_password){
                    	setRegistrationId();
	                }
	            
	            } else {
	                
	            	// Display error password.
	            	password.setError(getString(R.string.login_wrong_pass));
	                error_pass++;
	            
	            }	
	        }
	    }
    };
    
    /**
     * Look for differences in password.
     */
    private class NotEmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * With protection off the button is always enabled. Otherwise it needs typed text and a
         * stored password. When the fake option is 1 it also needs a stored fake password.
         */
        public void afterTextChanged(Editable s) {
			
            boolean enable =  true;
            if (password_protect) {
            	enable = ( 

            	!TextUtils.isEmpty(password.getText()) &&
            	!TextUtils.isEmpty(confirmPassword) && 
            	(!TextUtils.isEmpty(confirmFakePassword) || option_fake_password!=1)
            	
                ); 
            }
            // Enable button Create if password and confirmpassword is != null
        	
        	createButton.setEnabled(enable);
        }
    }
    
    /**
     * Error 
     */
    public void errorConnectivity(){
 		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
 		v.vibrate(200); //in milliseconds
 		CharSequence text_notavailable = getText(R.string.network_error_prompt);
 		Toast toast = Toast.makeText(getApplicationContext(), text_notavailable, Toast.LENGTH_SHORT);
 		toast.show();
 	}
    
    /**
     * Shows the progress UI and hides the login form.
     */
	@SuppressLint("NewApi")
	private void showProgress(final boolean show) {
		// Both views are made visible before animating, so each fade is seen; the final visibility
		// is applied when its animation ends.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// show is final so this callback sees the value passed when the animation
					// started.
					mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
					}
			});

			mLoginFormView.setVisibility(View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				    }
			});
		} 
		else {
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
   
    private String URL_connect = null;
    
    /**
     * Count of wrong password attempts.
     */
    private int error_pass =0;
    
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
    
	/**
	 * With protection off this returns true and leaves confirm_fake_password unchanged.
	 */
	private boolean checkPasswords() {
		
		// Default result.
		boolean result = true;
		
		// If password protect is activate.
		if (password_protect) {
			
			// Get password from EditText. 
			CharSequence pass = password.getText();
			boolean passCheck = false;
			// Reset on every attempt so an earlier fake match never carries over to a later real
			// one.
			confirm_fake_password = false;
			
			// Confirm password.
			if (TextUtils.equals(pass, confirmPassword)) {
				// The real password is tested first, so if both stored passwords are equal the
				// entry counts as real.
				passCheck = true;
			}
			// If it matches the fake password, mark it as confirmed.
			else if (TextUtils.equals(pass, confirmFakePassword) &&  option_fake_password==1) {
				// The fake password only matches while the option is 1, even if one is still
				// stored.
				passCheck = true;
				confirm_fake_password = true;
			}
			
			// Must be not null and confirmed password.
			result = (!TextUtils.isEmpty(pass)  &&  passCheck); 
		}		
		return result;
	}
	
	/**
	 * Initializes the application's state and shows the contact list.
	 */
	private void onAccountSuccess() {
		// Persists whether the fake password was used, together with the other loaded settings.
		settingsAccount.setApp_fake_password(confirm_fake_password);
		settingsAccount.saveSettings();
		
		// Start intent for the class ContactList.
		Intent intent = new Intent(this, ContactList.class);
		// user_id may have been replaced by the server reply in setIDInBackground.
		intent.putExtra("user_id", user_id);
		// CLEAR_TOP plus finish keeps Back from returning to this form.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);	
		finish();
	}
	
	/**
	 * Indicates that the account was not created.
	 */
	private void onAccountFailed(String msg) {
		if (msg != null) {
			errorText.setText(R.string.login_pass_mismatch);
			} 
		else {
			errorText.setText(R.string.settings_update_error);
			}
		Log.v(TAG, "Unable to create an account on server");
		}

	/**
	 * Indicates that the token was not created.
	 */
	private void onIDFailed(String msg) {
		if (msg != null) {
			errorText.setText(R.string.login_pass_mismatch);
			} 
		else {
			errorText.setText(R.string.settings_update_error);
			}
		Log.v(TAG, "Unable to save token on server");
		}
	
	/**
	 * A vibration when the connection fails
	 */
	public void err_login (){
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200); //in milliseconds
		CharSequence text_toast = "Error...";
		Toast toast = Toast.makeText(getApplicationContext(), text_toast, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void err_token (){
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200); //in milliseconds
		CharSequence text_toast = "Error token...";
		Toast toast = Toast.makeText(getApplicationContext(), text_toast, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Send via http request the userID and the registrationID for support Google Cloud Messaging
	 */
	// Send the token on the server.
	private void setIDInBackground() {
		
		class asyncSetID extends AsyncTask<Void, Void, String> {

			@Override
			protected void onPreExecute() {			
				mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
			}

			/**
			 * Returns "ok" or "wrong" only. A non-empty reply gives "wrong" only when logStatus is
			 * 0. An empty or missing reply gives "ok" only when the request threw.
			 */
			@Override
			protected String doInBackground(Void... params) 
			{
				// The error if 0.
				// Login OK if 1.
				// Request failed if 2.
				int logStatus = -1;
						
				// Insert data value in URL parameters.
				ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();
				
				// Set parameter f in command switch.
				getParameters2send.add(new BasicNameValuePair("f", "2"));
						                    	
				// Set parameter u in command.
				// U = USER_ID
				getParameters2send.add(new BasicNameValuePair("u", user_id));
					
				// SET parameter t in command.
				// T = TOKEN = registrationId
				getParameters2send.add(new BasicNameValuePair("t", registrationId));
							
				// Clear parameter k.
				getParameters2send.add(new BasicNameValuePair("k", ""));
			
				try 
				{
					// Execution request.
					data = getHttp.excuteGet(getParameters2send,URL_connect);
				} 
				catch (Exception e) 
				{
					Log.e(TAG+" setIDInBackground", e.toString());
					// Marks a thrown request. The empty-reply branch below turns it into "ok", so
					// the user still proceeds.
					logStatus = 2;
				}	
				 
				// data is a field, so after an exception it still holds the previous reply, if
				// any.
				if (data != null && data.length() > 0)
				{
					try {
						
						// Take data and verify the response string.
						if (data.startsWith("users")) {
							logStatus = 0;	
						}
						else if (data.length() == 6) {
							logStatus = 1;
							// A 6-character reply is taken as the new user ID and passed on to the
							// contact list.
							user_id = data;
						}
					
					} catch (Exception e) 
					{
					}
					
					if (logStatus == 0 ) {return "wrong";}
					else {
						return "ok";
					}
				}

				// If not connected.
				else{
					String msg = "wrong";
					
					if (logStatus == 2) {msg="ok";}
					
					return msg; 
				}
					
			}

			@Override
			protected void onPostExecute(final String msg) {
				showProgress(false);
				// "ok" moves on to the contact list; anything else stays on the form with an error
				// label and a toast.
				if (msg.equals("ok")) onAccountSuccess();
				else {
					onIDFailed(msg);
					err_token();
				}	
			}
			@Override
			protected void onCancelled() {
				showProgress(false);
			}
		}
		
		new asyncSetID().execute(null,null,null);
	}
	/**
	 * Inner class for the async task push notification
	 */
	class asyncActivate extends AsyncTask<Integer, String, String> 
	{	
		Integer action;
		
		@Override
		protected void onPreExecute() {			
			mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
	      }

		@Override
		protected String doInBackground(Integer... params) 
		{
			// Only the first parameter is read; action must not be null because the switch unboxes
			// it.
			action = params[0];
			
			if (NotificationPush(action)) {return "ok";}
			
			else{
				return "err";
			}
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			if (!result.equals("ok")) {
				err_notificationPush();
			}
	       }
		@Override
		protected void onCancelled() {
			showProgress(false);
		}
	}
	
	/**
	 * Returns true only when the trimmed reply is exactly "success". An empty reply, any other
	 * text or a failed request gives false.
	 */
	public boolean NotificationPush(Integer action){
		
		// Set true if ok.
		boolean result = false;
	        
		// The error if 0.
		// Login OK if 1.
		int logStatus = -1;
		String f = null;

		// Insert data value in URL parameters
		ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();

		// Set parameter f in command switch
		switch(action) {
			case 1:
				// Only action 1 is mapped; any other value leaves f null and the request is still
				// sent.
				f = "16";
				break;

			default:
				break;
		}
		// f may be null here for actions other than 1.
		getParameters2send.add(new BasicNameValuePair("f", f));

		// Set parameter u in command
		// U = USER_ID
		getParameters2send.add(new BasicNameValuePair("u", user_id));
		
		// Clear parameter k.
		getParameters2send.add(new BasicNameValuePair("k", ""));

		// Data from the request
		String data= "";

		try 
		{
			// Execution request
			data = getHttp.excuteGet(getParameters2send,URL_connect);
		} 
		catch (Exception e) 
		{
			Log.e(TAG, e.toString());
		}	 

		if (data != null && data.length() > 0)
		{

			try {

				// Take data and verify the response text.
				if (data.trim().equals("success")) {
					logStatus = 1;
				} 
				else {
					logStatus = 0;
				}

			} catch (Exception e) 
			{	
			}

			if (logStatus != 0 ) {
				result = true;
			}

		}

		return result;

	}
	
	public void err_notificationPush (){
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200); //in milliseconds
		CharSequence text_toast = "Error push...";
		Toast toast = Toast.makeText(getApplicationContext(), text_toast, Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
