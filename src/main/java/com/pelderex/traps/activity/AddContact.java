package com.pelderex.traps.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderex.traps.R;
import com.pelderex.traps.io.SystemConnectivity;
import com.pelderex.traps.project.Contact;
import com.pelderex.traps.project.Settings;
import com.pelderex.traps.service.getHttp;
import com.pelderex.traps.utils.LogUtils;
import com.pelderex.traps.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A class for view subscription contact
 */

public class AddContact extends Activity {
	
	// Tag used on log messages.
	private final static String TAG = LogUtils.makeLogTag(AddContact.class);
	private Context context;
	private ProgressDialog pDialog;
	private boolean isConnected;
	private Settings settingsAccount;						//Object from settings.xml
	private boolean password_protect;

	private SharedPreferences mSettings;
	
	private String user_id = null;
	private String user_friend_id = null;
	private String mContact;
	private String status = null;
	private String data = null;
	private String URL_connect = null;
	int logStatus = -1;
	
	private Contact contact = null;														
	
	// Listener for the accept and refuse buttons.
	private MyOnClickListener mClickListener = new MyOnClickListener();
	
    /**
     * Prefs fall back to "" when a key is missing, so the request can go out with an empty user ID
     * or URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);

        context = this;
		
		// Checking network status.
		isConnected = SystemConnectivity.isConnectivity(context);
		
		// Load the value in the settings file.
		mSettings = getSharedPreferences("mSettings",Context.MODE_PRIVATE);
        
        // Get url_connect from settings.xml.
        URL_connect = mSettings.getString("url_connect", "");
        
        // Get user USER_ID
        user_id=mSettings.getString("account_userID", "");	

        // Listener to button ok ant cancel.
        findViewById(R.id.SubscriptionAccept).setOnClickListener(mClickListener);
        findViewById(R.id.SubscriptionRefuse).setOnClickListener(mClickListener);
        
        // Read intent parameters. 
        final Bundle bundle = getIntent().getExtras();
        // The caller must put a Contact under "obj_contact"; there is no null check, so a missing
        // extra fails here.
        contact = bundle.getParcelable("obj_contact");

        // Set friendID.
	    user_friend_id = contact.getUser_id();
    
	    // Taking message from the strings file.
		mContact = contact.getUser_name();
		
		TextView tv = (TextView)findViewById(R.id.SubscriptionText);
        
        String str;        
        // The contact name fills the first format argument of SubscriptText.
        str = String.format(getString(R.string.SubscriptText), mContact);

        tv.setText(str);
        
    }
    
    /**
     * With protection on, any return to this screen goes back through Account, and this screen is
     * finished.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	    		
		// Checking if active query password.
    	settingsAccount = new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE), 2);
    	password_protect = (settingsAccount.getPassword_protect() == 1);
    	
    	if (password_protect){	

			// Start intent Account.
			Intent intent = new Intent(this, Account.class);
			startActivity(intent);
			finish();

    	}
    }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    
        switch (keyCode) {
          case KeyEvent.KEYCODE_BACK:
        	// Only the first Back press navigates up; held-key repeats fall through to default and
        	// the system handling.
        	if (event.getRepeatCount() == 0) {
        			NavUtils.navigateUpFromSameTask(this);
        	        return true;
        		}
        default:
            return super.onKeyDown(keyCode, event);
          }
    }
    
    /**
     * Inner class for the click event
     */
	private class MyOnClickListener implements View.OnClickListener {
		
		public MyOnClickListener() {
		}

		public void onClick(View v) {
			
			switch(v.getId()) {
			
				case R.id.SubscriptionAccept:
					// "2" is sent as accept and "1" as refuse in parameter a.
					status = "2";
					
					Toast.makeText(AddContact.this, getString(R.string.confirm), Toast.LENGTH_SHORT).show();
					break;
				
				case R.id.SubscriptionRefuse:
					status = "1";
					
					Toast.makeText(AddContact.this, getString(R.string.contacts_blocked), Toast.LENGTH_SHORT).show();
					break;
				
				default:
					
					Toast.makeText(AddContact.this, getString(R.string.contacts_error), Toast.LENGTH_SHORT).show();
					
			}
			
			// Start background task to insert status.
			if(status!= null){
			
				// Check the Internet connection.
				isConnected = SystemConnectivity.isConnectivity(context);
			
				// Start the background task when you have an internet connection.
				if(isConnected)	{
					// Start asincrono with pass value status.
					new asyncSubscription().execute(status, user_id, user_friend_id);
				}
				else	{
					// No request is sent and the screen stays open, so the user can press again
					// once online.
					errorConnectivity();
				}

			}
			else{ finish();}

        }
    }
    
	public void errorConnectivity(){
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200); //in milliseconds
		CharSequence text_notavailable = getText(R.string.network_error_prompt);
		Toast toast = Toast.makeText(getApplicationContext(), text_notavailable, Toast.LENGTH_SHORT);
		toast.show();
	}
    
    /**
     * Inner class for the asynctask
     */ 
	class asyncSubscription extends AsyncTask<String, String, String> 
	{
		/**
		 * Filled from execute(status, user_id, user_friend_id); the order of params must match.
		 */
		String status, userid, userfriendid;

		@Override
		protected void onPreExecute() 
		{
			// This activity to show the following.
			pDialog = new ProgressDialog(AddContact.this);
			pDialog.setTitle(getString(R.string.progress_title));
			pDialog.setMessage(getString(R.string.progress_message));
			pDialog.setIndeterminate(false);
			// The dialog cannot be dismissed by the user; only onPostExecute closes it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			status=params[0];
			userid=params[1];
			userfriendid=params[2];
			
	        if (subscriptionStatus(status, userid, userfriendid))
			{
				return "ok"; 
			}
			else
			{
				return "err";
			}
		}

		@Override
		protected void onPostExecute(String result) 
		{
				pDialog.dismiss();	
				if (result.equals("ok")){
					// Start an intent for the main activity
					startActivity(new Intent(AddContact.this, ContactList.class));
					finish();
				}
				else {
					err_login ();
				}
		}
	}
	
	/**
	 * Send via http request the subscription status for a contact.
	 * Returns true unless the server reports an error.
	 */
	public boolean subscriptionStatus(String state, String userid, String userfriendid){
			
		// Set true if ok.
		boolean result = false;
               		
		// Insert data value in URL parameters.
		ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();

		// Set parameter f in command switch.
		getParameters2send.add(new BasicNameValuePair("f", "5"));

		// Set parameter u in command.
		// U = USER_ID
		getParameters2send.add(new BasicNameValuePair("u", userid));
		
		// Set parameter n in command.
		// N = USER_FRIEND_ID
		getParameters2send.add(new BasicNameValuePair("n", userfriendid));

		// Set parameter a in command.
		// A = STATUS
		getParameters2send.add(new BasicNameValuePair("a", state));
		
		// Clear parameter k.
		getParameters2send.add(new BasicNameValuePair("k", ""));
	
		try 
		{
			// Execution request.
			data = getHttp.excuteGet(getParameters2send,URL_connect);
		} 
		catch (Exception e) 
		{
			// On failure data keeps any earlier reply, because it is a field.
			Log.e(TAG, e.toString());
		}	 
		 
		// An empty or missing reply returns false, whatever the server state.
		if (data != null && data.length() > 0)
		{
			try {
				
				int response = Utils.getResponse(data);				
				
				// Take data and verify error.
				if (response == Utils.ERROR) {
					logStatus = 0;
				}
				else if (response == Utils.SUCCESS){
					logStatus = 1;
				}
			
			} catch (Exception e) 
			{
				logStatus = 0;
			}
			
			// logStatus is a field starting at -1. A reply that is neither ERROR nor SUCCESS
			// leaves it unchanged, so it counts as success unless an earlier call set 0.
			if (logStatus != 0 ) {
				result=true;
			}
			
		}

		return result;
	}
    
	/**
	 * A vibration when the connection fails
	 */
	public void err_login (){
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200); //in milliseconds
		CharSequence text_toast = "Error: not setting or not connected";
	    Toast toast = Toast.makeText(getApplicationContext(), text_toast, Toast.LENGTH_SHORT);
	    toast.show();
	}

}
