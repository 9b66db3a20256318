/*
 * Decides at launch which screen to open and, on first run, registers the device with a server to
 * get a user id. onCreate sends an already connected user, or one with a stored user id, straight
 * on: to Account when password protection is 1, otherwise to ContactList. An unconfigured account
 * gets default settings and locale and time-zone values written into fields. If the network is up,
 * asyncLogin then runs loginStatus off the main thread. On success, onPostExecute saves settings
 * and opens CreateAccount. setIniConfiguration must run before loginStatus, because the request
 * parameters come from the fields it fills.
 */
package com.pelderex.traps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderex.traps.activity.Account;
import com.pelderex.traps.activity.ContactList;
import com.pelderex.traps.activity.CreateAccount;
import com.pelderex.traps.io.SystemConnectivity;
import com.pelderex.traps.project.Settings;
import com.pelderex.traps.project.TrapsConnectivity;
import com.pelderex.traps.service.getHttp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login extends Activity {
	
	private boolean mIsResult;
	private View mLoginFormView;
	private TextView mTextView;
	private Settings settingsAccount;
	private TrapsApplication mTrapsApplication;
	private TextView mLoginStatusMessageView;
	private View mLoginStatusView;
	private boolean isConnected;
	private String lenguage,place,time_zone;
	getHttp get;
	boolean result_back;
	String user_id=null;
	String pass=null;
	String IP_Server="chatserver.example";
	String URL_connect = "http://" + IP_Server + "/Cheaters/insert";
	private static final String TAG = Login.class.getSimpleName();
	private static final int LOGIN_REQUEST_CODE = 1;
	private Locale locale;
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
	    // Captured once here; setUserApp takes a fresh reading when the user retries from the
	    // connection dialog.
	    isConnected=SystemConnectivity.isConnectivity(this);	
		// permitAll turns off StrictMode's checks for this thread, so network or disk access on
		// the main thread is not flagged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		} 
	 locale=this.getResources().getConfiguration().locale;		
     Application app = getApplication();
     setContentView(R.layout.activity_login);
     mTextView = (TextView) findViewById(R.id.log_as_msg);
 	 
	  if (app instanceof TrapsApplication)
	  { 
	     mTrapsApplication = (TrapsApplication) app; 
	     // The Settings object is built with argument 1 here and rebuilt with argument 2 before
	     // the password-protection flag is read.
	     settingsAccount = new Settings(getSharedPreferences("mSettings",MODE_PRIVATE),1);	 
	     boolean settings_password=true;
		 if(mTrapsApplication.isConnected())
	   	  {
				 startActivity(new Intent(this,  ContactList.class));
			     finish();
	   	   }
	   	 else if(mTrapsApplication.isAccountUserId())
	    	 {
	    		settingsAccount = new Settings(getSharedPreferences("mSettings",MODE_PRIVATE),2);
	    		// Only the value 1 sends the user to Account; any other stored value goes straight
	    		// to ContactList.
	    		settings_password=settingsAccount.getPassword_protect()==1;
	    		if(settings_password)
	    		{
	    		  startActivity(new Intent(this,  Account.class));	
	    		}
	    		else
	    		{
	    		  startActivity(new Intent(this,  ContactList.class));
	    		}
			    finish(); 
	    	  }
		else if(!mTrapsApplication.isAccountConfigured())
     	  {                 
       	   /* Set default preferences*/	
    	settingsAccount.setSettings();
		// Must come before the login task, since it sets lenguage, place and time_zone, which
		// loginStatus sends.
		setIniConfiguration();
    	// These views are looked up only in this branch; showProgress and setUserApp dereference
    	// them, so they may run only after it.
    	mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
	    	if(isConnected)
	    	{
	    		get = new getHttp();
	    		mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
				showProgress(true);	
				 
				// The two strings become user and pass inside the task; loginStatus receives them
				// but builds its request without them.
				new asyncLogin().execute(new String[] {"u", "p"});
			   
			 } else {
				
				 showDialogConnection();
		  }
         
     }
	  }
	  else
	  {
	     Log.e(TAG, "is not application"); 
		 finish();
	 }

   }  
	 
	/**
	 * Retry path from the dialog's negative button; if the device is still offline it does nothing
	 * and shows no new dialog.
	 */
	private void setUserApp()
	{ 		
		isConnected= SystemConnectivity.isConnectivity(this);
	         if(isConnected)
	    	 {
	    		get = new getHttp();
			    mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
				showProgress(true);	
				new asyncLogin().execute(new String[] {"u", "p"});	
			  } 
	}
	
	
	private void showDialogConnection()
	{
	  	AlertDialog.Builder builder = new AlertDialog.Builder(this);			
    	builder.setTitle(getText(R.string.error))
    	      .setMessage(R.string.network_error_prompt)
       	      .setPositiveButton(getText(R.string.OkButton), 
             new DialogInterface.OnClickListener() 
             {
                 // The OK button only closes the dialog, leaving the user on this screen.
                 public void onClick(DialogInterface dialog, int id) 
                 {
                 	
                 }
             })
               .setNegativeButton(getText(R.string.RetrieveButton), new DialogInterface.OnClickListener()
                {
                	public void onClick(DialogInterface dialog, int id) 
                	{ 
                  		setUserApp(); 		
                     }
                }
            );  
                    	
     AlertDialog alert = builder.create();
     alert.show();
	}
	  
	@Override
	protected void onStart() {
		super.onStart();
		
		// mIsResult is set to true by onActivityResult, which stops this automatic jump to
		// ContactList once a result has come back.
		if( mTrapsApplication.isAccountConfigured() && (mIsResult == false) && TrapsConnectivity.isConnected(getApplicationContext()) ){
			
	      	   mTextView.setText("");	                 
	      	   mIsResult = false;
	      	   mTextView.setText(R.string.login_busted);	      	   
	      	   mTrapsApplication.isAccountUserId();
	      	   startActivity(new Intent(this, ContactList.class));
	           finish();
	 	}
		 else
		 {
		    mTextView.setText(R.string.account_wizard_welcome);
		 }
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes other than LOGIN_REQUEST_CODE are ignored; in that case mIsResult is not
		// set either.
		switch( requestCode ){
		case LOGIN_REQUEST_CODE: {
			mIsResult = true;
			if( resultCode == RESULT_OK ){
				startActivity(new Intent(this, ContactList.class));
			    finish();
				
			} else if( resultCode == RESULT_CANCELED && data != null ){
				String tmp = data.getExtras().getString( "message" );
				Toast.makeText(this, tmp, Toast.LENGTH_SHORT).show();
				mTextView.setText(tmp);
			}
		}	
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	/**
	 * Shows the progress UI and hides the login form, or the reverse.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// From API 13 on, both views are made visible and cross-faded over the system's short
		// animation time; the final visibility is set when each animation ends. Older versions
		// switch visibility at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});

			mLoginFormView.setVisibility(View.VISIBLE);
			mLoginFormView.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginFormView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});
		} else {
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	
	public void setIniConfiguration() 
	{ 
		lenguage=locale.toString();
		place=TimeZone.getDefault().getID();      
		getTimeZone();
	    // Writes the first-run defaults, turning on password protection and the fake-password
	    // option, so a later launch with a user id goes to Account.
	    settingsAccount.setUser_state(getString(R.string.settings_available), false);
	    settingsAccount.setChat_compact(true);	
	    settingsAccount.setUser_notification( 1 );
	    settingsAccount.setOption_fake_password(1);
	    settingsAccount.setPassword_protect(1);
	    settingsAccount.setFakePassword("asd");
	}
	
	/**
	 * Builds an offset string like "+5:30" in time_zone, adding DST savings when daylight time is
	 * in effect now. For UTC+5:30, 19,800,000 ms gives 5 hours and 30 minutes, so "+5:30". For
	 * UTC−3:30, integer division truncates −12,600,000 ms to −3 hours, and abs(−210 % 60) gives
	 * 30, so "-3:30". Zero gives "0".
	 */
	public void getTimeZone()
	{
	   Calendar c = Calendar.getInstance();
	   TimeZone z = c.getTimeZone();
	   int offset = z.getRawOffset();
	   if(z.inDaylightTime(new Date())){
	   offset = offset + z.getDSTSavings();
	   }
	   int offsetHrs = offset / 1000 / 60 / 60;
	   // minutes are unsigned; the sign is carried by the hours
	   int offsetMins = Math.abs(offset / 1000 / 60 % 60);
	   time_zone="";
	   // Only positive hours get an explicit "+"; a negative value brings its own "-" when the int
	   // is appended, and zero gets no sign.
	   if(offsetHrs>0)
	   {
		  time_zone="+";
	   } 
	   time_zone+=offsetHrs;
	   		  
	   if(offsetMins>0)
	   {
		 time_zone+=":"+offsetMins;
	   }
	}

	/**
	 * Sends six fixed or locale-derived query parameters to URL_connect with a GET. It returns
	 * true only when the trimmed reply is exactly 7 characters and does not start with "users". A
	 * null or empty reply, or an exception from the request (which leaves data as ""), yields
	 * false.
	 */
	public boolean loginStatus(String username, String password)
	{            
		boolean logged = false; 
		int log_status=-1; 
		 
		ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();
		getParameters2send.add(new BasicNameValuePair("f", "1"));
		getParameters2send.add(new BasicNameValuePair("p", place));
		getParameters2send.add(new BasicNameValuePair("l",lenguage));
		getParameters2send.add(new BasicNameValuePair("t", time_zone) );
		getParameters2send.add(new BasicNameValuePair("os", "2"));
		getParameters2send.add(new BasicNameValuePair("k", ""));
		String data ="";
        try { 
        	data = getHttp.excuteGet(getParameters2send,URL_connect); 
	    }
	    catch(Exception e)
		{
	       Log.e(TAG, e.toString()); 
	    }
			 
	    if(data!=null)
	    {
		 if (data.length()>0)
		 {
		   try
		      {  
			      data=data.trim();   
			      if(data.startsWith("users"))
			      {
			        log_status=0;
			      }
                  else if(data.length()==7)
                  {
                    log_status=1; 
                    user_id=data;
                    settingsAccount.setUser_id(user_id);
                   }
                  else
                  {
                    log_status=0;
                  }
			}
			catch(Exception ex)
			{
			}       
		    // log_status is 1 only on the 7-character path; the "users" prefix and every other
		    // length give 0 and therefore false.
		    logged = (log_status != 0); 
		  }		
       
		}
		return logged;  
	}
 
	/**
	 * Starts CreateAccount with the user_id field as an extra; CLEAR_TOP removes any activities
	 * above CreateAccount if it is already in the task.
	 */
	private void onLoginSuccess(String jid, String pass) {
		
		mTrapsApplication.setUser_id(user_id);
		Intent intent = new Intent(this, CreateAccount.class);
		intent.putExtra("user_id", user_id);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
         finish();		 
	}
	
	
	public void err_login()
	{
		// vibrate needs the VIBRATE permission; the toast text is fixed rather than a string
		// resource.
		Vibrator vibr=(Vibrator)getSystemService(VIBRATOR_SERVICE);   
	    vibr.vibrate(200);                
    	Toast toast = Toast.makeText(getApplicationContext(), "Error login...", Toast.LENGTH_SHORT);
    	toast.show();	
    }
	
	/**
	 * A non-static inner class, so it holds the activity and calls its methods and fields directly
	 * from both threads.
	 */
	class asyncLogin extends AsyncTask<String, String, String> {		
		 String user,pass; 

		@Override
		   protected void onPreExecute() {
		   }
		
		@Override
		protected String doInBackground(String... params) {
			// Expects at least two arguments; fewer would throw ArrayIndexOutOfBoundsException on
			// the background thread.
			user = params[0];
			pass = params[1];
			if (loginStatus(user,pass) == true)
			  return "ok";
			else
			  return "err";
		}
		
		 @Override
		protected void onPostExecute(String result) {
			// The progress view is hidden before either outcome, so an error returns the user to
			// the form.
			showProgress(false);
		   if (result.equals("ok")) 
		   { 
		   	  // Credentials, settings and the server URL are saved before onLoginSuccess finishes
		   	  // this activity.
		   	  settingsAccount.saveCredential( user_id  );	
		      settingsAccount.saveSettings();
		      settingsAccount.saveURL(IP_Server,URL_connect);	
		      onLoginSuccess(user_id,pass); 
		   } else {
		   	  err_login();
		   }		 
		 }

		 @Override
		 protected void onCancelled() {
		 	// Restores the form if the task is cancelled, since onPostExecute does not run then.
		 	showProgress(false);
		 }
	};

}
