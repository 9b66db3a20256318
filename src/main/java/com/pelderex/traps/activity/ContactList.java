/*
 * Displays the account's contact list and keeps it current. onResume reads the saved settings and
 * calls getContactList, which on its first call after onCreate or onRestart draws the reply cached
 * by an earlier fetch, then starts asyncContactList to request a fresh list from URL_connect. The
 * worker thread stores the reply in dataCL and in the settings, and onPostExecute rebuilds the
 * ListView only when that text differs from the last one drawn. Refreshes also come from a five
 * second polling Timer when useTimer is set and from any "notification_push" broadcast while
 * resumed; when useTimer is false each fetch gets a five second cancel timeout. Tapping or
 * long-pressing a row opens a chat, an add-contact screen or a delete dialog by friend state, and
 * onStop posts a separate request through asyncActivate.
 */
package com.pelderex.traps.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderex.traps.R;
import com.pelderex.traps.TrapsApplication;
import com.pelderex.traps.io.Social;
import com.pelderex.traps.io.SystemConnectivity;
import com.pelderex.traps.project.Contact;
import com.pelderex.traps.project.ContactListBaseAdapter;
import com.pelderex.traps.project.Settings;
import com.pelderex.traps.service.getHttp;
import com.pelderex.traps.utils.LogUtils;
import com.pelderex.traps.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the user's contact list, refreshes it from the server and opens a chat
 * or a contact request when an entry is selected.
 */
public class ContactList extends ActionBarActivity {

    private static final String TAG = LogUtils.makeLogTag(ContactList.class);

    /**
     * Rebuilt from the "mSettings" preferences in onCreate, onRestart and onResume, so values
     * changed on other screens are picked up; it supplies the server address, the user id and the
     * cached contact list.
     */
    private Settings settingsAccount;

    /**
     * Latest contact list reply, written on the worker thread by contactListStatus or from the
     * cache by getContactList, and read by createListView on the UI thread.
     */
    private String dataCL = null;
    /**
     * Reply text last drawn; createListView compares dataCL with it to skip rebuilding when
     * nothing changed. Null until the first draw.
     */
    private String dataOld = null;

    private String URL_connect = null;
    private Context context;

    private String user_id;

    /**
     * Starts at -1 and is changed only by contactListStatus; NotificationPush uses its own local
     * variable of the same name.
     */
    int logStatus = -1;

    private boolean password_protect;

    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private TextView txtMsgNotData;

    /**
     * In fake-password mode no fetch is started, the refresh, add contact and settings menu items
     * do nothing, and an empty list clears the placeholder text.
     */
    private boolean confirm_fake_password;

    /**
     * Re-read from SystemConnectivity before most network decisions; onStop acts on whatever value
     * the last check left.
     */
    private boolean isConnected = false;

    /**
     * Most recent list fetch; the cancel task in cancelAsyncTask reads this field when it fires,
     * so it targets whichever task was started last.
     */
    private asyncContactList backgroundTask;

    private IntentFilter myFilter;

    /**
     * True after onCreate or onRestart; makes the next getContactList draw the cached list before
     * the network reply, and is cleared there after that one use.
     */
    private boolean isInitActivity = true;
    private ArrayList<Contact> contactList;
    private Contact contact;

    private Drawable avatar_contact;
    private ContactListBaseAdapter adapter;

    /**
     * True unless both getUser_notification() and getPush() return 1. When true, refreshes are
     * polled every five seconds and no cancel timeout is set; when false, no polling timer is
     * started and each fetch is cancelled after five seconds if still running.
     */
    private boolean useTimer = false;
    private boolean isOnRestart = false;
    /**
     * getContactList sets this to true, or to false when a cached list exists, and a successful
     * fetch sets it to false; createListView offers the share invitation for an empty list only
     * when it is false, and getContactList shows the offline dialog only when it is true.
     */
    boolean capturar = true;

    /**
     * Holds the pending five second cancel of a fetch; replaced after every cancel() because a
     * cancelled Timer rejects new tasks.
     */
    private Timer timerAsyncTask = new Timer();
    /**
     * Polling timer used when useTimer is true; its tasks run on the Timer's own thread, not the
     * UI thread.
     */
    private Timer timer= new Timer();

    /**
     * Registered in onResume and unregistered in onPause, so a "notification_push" broadcast
     * starts a fetch only while the activity is in the foreground. It sets no cancel timeout and
     * does not touch capturar or the cache.
     */
    private BroadcastReceiver myReceiverContact = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getExtras().getString("push");
            // When offline the broadcast is ignored and no error is shown.
            isConnected = SystemConnectivity.isConnectivity(context);
            if (isConnected) {
                backgroundTask = new asyncContactList();
                backgroundTask.execute(user_id);
                txtMsgNotData.setText(R.string.contact_empty_list);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        context = this;

        isConnected = SystemConnectivity.isConnectivity(context);

        myFilter = new IntentFilter();
        // Matches the action myReceiverContact handles; the filter is registered in onResume.
        myFilter.addAction("notification_push");

        setContentView(R.layout.activity_contact_list);
        setupActionBar();

        // Must come before the reads below, which all take their values from these preferences.
        settingsAccount=new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE),2);

        // Example: getUser_notification() 1 and getPush() 1 give false, so no polling; any other
        // pair, such as 1 and 0, gives true.
        useTimer = settingsAccount.getUser_notification()!=1 || settingsAccount.getPush()!=1;

        txtMsgNotData = (TextView) findViewById(R.id.textViewContactList);

        mLoginFormView = findViewById(R.id.contact_list_form);
        mLoginStatusView = findViewById(R.id.contact_list_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.contact_list_status_message);

        //OBTENGO LOS PARAMETROS DE LA CUENTA
        URL_connect = settingsAccount.getURL_connect();
        // Sent as the "u" parameter in every request this activity makes.
        user_id = settingsAccount.getUser_id();

        confirm_fake_password = settingsAccount.getApp_fake_password();

        if(!confirm_fake_password){

            isConnected = SystemConnectivity.isConnectivity(context);

            // The spinner is hidden again in asyncContactList's onPostExecute or onCancelled. It is
            // only shown when a fetch can actually start.
            if(isConnected){

                showProgress(true);
            }
        }

        // Makes the first getContactList call, from onResume, draw the cached list first.
        isInitActivity = true;

    }

    /**Creación del Timer*/
    private void usedTimer(){

        // First run is immediate and then every 5000 ms; with fixed-rate scheduling, runs delayed
        // by a busy thread are caught up.
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                FuncionParaEsteHilo();
            }
        }, 0, 5000L);

    }

    /**Método a ejecutar cuando se ejecute el Timer*/
    private void FuncionParaEsteHilo(){
        // Metemos el hilo de la clase en el hilo que se ejecuta en el timer
        runOnUiThread(Accion);
    }



    // Acción a ejecutar
    private Runnable Accion = new Runnable(){
        @Override
        public void run() {
            // Each tick starts a new fetch whether or not the previous one has finished; with
            // polling on, no timeout is attached.
            getContactList();
        }
    };

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onPause() {

        // Drops a pending fetch timeout so it cannot fire while the activity is paused.
        if(timerAsyncTask!=null && !useTimer){
            timerAsyncTask.cancel();
            timerAsyncTask = new Timer();
        }

        // Stops polling while paused; onResume schedules it again.
        if(timer!=null && useTimer){
            timer.cancel();
            // a cancelled Timer cannot be scheduled again in onResume
            timer = new Timer();
        }

        // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(myReceiverContact);

        super.onPause();

    }

    @Override
    protected void onStop(){

        super.onStop();

        if(isConnected){
            // Sends the request built by NotificationPush with action 1 when the last check found
            // a connection; a failed reply shows the "not push" toast.
            new asyncActivate().execute(1);
        }

    }

    @Override
    protected void onRestart(){
        super.onRestart();
        isOnRestart = true;

        // Re-read because the settings may have changed while the activity was stopped.
        settingsAccount=new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE),2);
        password_protect = settingsAccount.getPassword_protect() == 1;
        // With password protection on, the application is marked disconnected and the user is sent
        // to the Account screen before this activity finishes.
        if(password_protect){
            Application app = getApplication();
            if ( app instanceof TrapsApplication ) {
                TrapsApplication mTrapsApplication = (TrapsApplication) app;
                mTrapsApplication.setConnected(false);
            }
            startActivity(new Intent(this, Account.class));
            finish();
        }

        // Draw the cached list again on the next getContactList.
        isInitActivity = true;

        // Recomputed so a change to the notification settings switches between polling and
        // push-driven refresh when the activity resumes.
        useTimer = settingsAccount.getUser_notification()!=1 || settingsAccount.getPush()!=1;

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before any fetch starts, so broadcasts arriving from now on trigger
        // refreshes.
        registerReceiver(myReceiverContact, myFilter);

        settingsAccount=new Settings(getSharedPreferences("mSettings", Context.MODE_PRIVATE),2);

        // Re-read on every resume; in fake-password mode neither polling nor a fetch is started.
        confirm_fake_password = settingsAccount.getApp_fake_password();

        if(!confirm_fake_password){

            if(useTimer){

                // Allowed because onPause replaced the cancelled timer with a new one.
                usedTimer();

            }

            // Also runs at once, so with polling on both this call and the first tick (delay 0)
            // start a fetch.
            getContactList();

        }

    }



    /**
     * Set up the {@link android.app.ActionBar}. Only available on Android 3.0
     * and later.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Cross-fades the spinner view and the list form: true shows the spinner and hides the list,
     * false does the reverse.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before fading so the one fading in can be seen;
            // onAnimationEnd then sets the final VISIBLE or GONE state.
            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Needs a non-null dataCL. An identical reply, such as the cached text followed by the same
     * text from the server, leaves the current adapter untouched.
     */
    private void createListView(){

        boolean replace =  dataCL.equals(dataOld);
        // Recorded before parsing, so the same reply is not parsed again even when it yields no
        // contacts.
        dataOld = dataCL;

        if(!replace){

            contactList = Contact.getListContact(dataCL, this);
            final ListView lvCL = (ListView) findViewById(R.id.list);

            // A new adapter and listeners are attached on every change, so the positions the
            // listeners receive index into the current contactList.
            adapter = new ContactListBaseAdapter(this, contactList);
            lvCL.setAdapter(adapter);
            lvCL.setOnItemClickListener(optionContactListener);
            lvCL.setOnItemLongClickListener(optionContactLongClickListener);

            int size = contactList.size();
            // A non-empty list hides the placeholder text, and nothing in this class makes it
            // visible again.
            if(size>0){
                txtMsgNotData.setVisibility(View.GONE);
            }
            else{
                if (confirm_fake_password)
                    txtMsgNotData.setText("");
                else if(!capturar)
                    showDialogFriend();
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every handled item, telling the framework the click was consumed.
        boolean result = true;
        // Handle action bar item clicks here.
        String subject, message;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // This ID represents the Home or Up button. Use NavUtils to allow
                // users to navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this);

                break;
            case R.id.contact_list_menu_refresh_contact:
                // Disabled in fake-password mode, like the add contact and settings items.
                if(!confirm_fake_password){
                    getContactList();
                }
                break;
            case R.id.contact_list_menu_share:
                subject = "";
                message = getString(R.string.invitation_message);
                Social.share(this, subject, message);
                break;
            case R.id.contact_list_menu_add_contact:
                if(!confirm_fake_password){

                Intent intentNewContact = new Intent(this,NewContact.class);
                startActivity(intentNewContact);
                    }
                break;
            case R.id.menu_settings:
                if(!confirm_fake_password){
                    Intent intentSetting = new Intent(this,SettingsList.class);
                    startActivity(intentSetting);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The first Back press navigates to the parent activity instead of finishing this one;
        // repeat events from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            NavUtils.navigateUpFromSameTask(this);
        } else
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    private  void showDialogDelete(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // contact is the field set by the long-click listener; it is read when building the
        // message and again when Yes is pressed.
        builder.setMessage(String.format(getString(R.string.contact_delete), contact.getUser_name()))
                .setPositiveButton(getText(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                new asyncDelete().execute(contact.getUser_id());
                            }
                        })

                .setNegativeButton(getText(R.string.no), null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Drops the friend on both sides (f = "9"), then refreshes the list.
     */
    class asyncDelete extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();
            getParameters2send.add(new BasicNameValuePair("f", "9"));
            getParameters2send.add(new BasicNameValuePair("u", user_id));
            // The selected contact's user id; "u" carries the account's own id.
            getParameters2send.add(new BasicNameValuePair("n", params[0]));
            getParameters2send.add(new BasicNameValuePair("k", ""));

            try {
                // The reply is ignored and failures are only logged, so onPostExecute refreshes
                // the list in every case.
                getHttp.excuteGet(getParameters2send, URL_connect);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // When useTimer is false this refresh also gets a five second timeout.
            getContactList();
        }
    }

    //////////////////// Contact List //////////////////////

    private AdapterView.OnItemClickListener optionContactListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {

            // Checked on each tap so the chat decision uses the current state.
            isConnected = SystemConnectivity.isConnectivity(context);

            contact = contactList.get(position);
            // Every tapped contact gets the default avatar drawable before being passed to the
            // next screen.
            contact.setAvatar(getResources().getDrawable(R.drawable.my_avatar));

            int state_friend = contact.getUser_friend_state();
            // Only states 2 and 5 react to a tap; any other state does nothing.
            switch (state_friend)
            {
                case 2:
                    // A chat needs a connection; offline, a toast and the network error text
                    // appear instead.
                    if(isConnected){
                        newChat();
                    }
                    else{
                        errorConnectivity();
                    }
                    break;
                case 5:
                    // Opens AddContact without a connectivity check.
                    addContact();
                    break;

            }

        }

    };

    private AdapterView.OnItemLongClickListener optionContactLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

            contact = contactList.get(position);
            int state_friend = contact.getUser_friend_state();
            // Only contacts in state 2 offer deletion; returning true consumes the long press in
            // every case, so no click follows it.
            switch (state_friend)
            {
                case 2:
                    showDialogDelete();
                    break;
            }

            return true;
        }

    };

    public void addContact(){

        Intent intentAddContact = new Intent(this,AddContact.class);
        // Passed as the "obj_contact" extra, so Contact must be Parcelable or Serializable for
        // this to compile.
        intentAddContact.putExtra("obj_contact", contact);
        // If the target activity is already in the task, the activities above it are closed and it
        // is brought forward.
        intentAddContact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentAddContact);

    }

    public void newChat(){

        Intent intentNewChat = new Intent(this,Chat.class);
        intentNewChat.putExtra("obj_contact",contact);
        intentNewChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentNewChat);

    }

    /**
     * Runs on the AsyncTask worker thread. The raw response is cached even when it is an error
     * response. If the request throws, dataCL is cleared and the fetch fails.
     */
    public boolean contactListStatus(String userid){

        ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();

        boolean success = false;

        getParameters2send.add(new BasicNameValuePair("f", "4")); //Accion de la aplicación
        getParameters2send.add(new BasicNameValuePair("u", userid)); //ID del Usuario
        getParameters2send.add(new BasicNameValuePair("v", "1.0")); //Version del API
        getParameters2send.add(new BasicNameValuePair("k", "")); // Parametro no usado

        try {
            //SE HACE EL REQUERIMIENTO UTILIZANDO LA LIBRERIA
            dataCL = getHttp.excuteGet(getParameters2send, URL_connect);

            //GUARDO LA CONTACT LIST
            settingsAccount.saveDataContact(dataCL);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            dataCL = null;
        }

        // A null or empty reply fails without parsing and leaves logStatus unchanged.
        if(dataCL != null && dataCL.length() > 0){

            try{

                // logStatus is a field. It is 0 for ERROR, 2 for NONE and 1 otherwise; a reply that
                // can't be parsed also gives 0. Any value other than 0 counts as success.
                int result = Utils.getResponse(dataCL);
                // Example: when Utils.getResponse returns Utils.NONE, logStatus becomes 2 and the
                // method returns true, so the list is still drawn from that reply.
                if(result == Utils.ERROR)
                    logStatus = 0;
                else if(result == Utils.NONE)
                    logStatus = 2;
                else
                    logStatus = 1;

            } catch (Exception e) {
                logStatus = 0;
            }

            if(logStatus != 0)
                success = true;

        }

        return success;
    }

    /**
     * Called when a fetch returns "err": vibrates for 200 ms and shows a fixed English toast,
     * leaving the list as it was.
     */
    public void err_login(){
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        Toast toast1 = Toast.makeText(getApplicationContext(), "Error: not data or not connected", Toast.LENGTH_SHORT);
        toast1.show();

    }

    public void errorConnectivity(){
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        Toast toast1 = Toast.makeText(getApplicationContext(), R.string.network_error_prompt, Toast.LENGTH_SHORT);
        toast1.show();
        // Also replaces the placeholder text so the error stays visible after the toast.
        txtMsgNotData.setText(R.string.network_error_prompt);
    }

    /**
     * Asks for the running fetch to stop 5000 ms from now. cancel(false) does not interrupt the
     * network call; if the task is still running it finishes with onCancelled instead of
     * onPostExecute. onPause and onPostExecute replace the timer they cancel, so each fetch gets
     * its own timeout.
     */
    protected void cancelAsyncTask() {
        // purge() only discards tasks that were already cancelled; a timeout that is still pending
        // stays scheduled.
        timerAsyncTask.purge();
        try
        {
            // Example: a fetch started at t=0 and unfinished at t=5000 ms is cancelled; one
            // finishing at t=3000 ms cancels the whole timer in onPostExecute first.
            timerAsyncTask.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (backgroundTask != null && backgroundTask.getStatus() != AsyncTask.Status.FINISHED){
                        backgroundTask.cancel(false);
                    }

                }
            }, 5000);
        }
        catch (Exception e)
        {
            // schedule throws IllegalStateException when timerAsyncTask is cancelled and not
            // replaced; the timeout is then skipped and only logged.
            Log.e(TAG,"Timer was canceled.");
        }

    }

    //clase BackgroundTask
    class asyncContactList extends AsyncTask<String, String, String> {
        String userid;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            userid = params[0];

            if(contactListStatus(userid))
                return "ok";
            else return "err";

        }

        @Override
        protected void onPostExecute(final String result) {

            // Runs on the UI thread after doInBackground; the spinner is hidden whatever the
            // result.
            showProgress(false);

            // Stops the pending five second cancel from firing once a result has arrived. A
            // cancelled Timer accepts no new tasks, so a fresh one waits for the next fetch.
            if(timerAsyncTask != null && !useTimer){
                timerAsyncTask.cancel();
                timerAsyncTask = new Timer();
            }

            if(result.equals("ok")){
                // Cleared before drawing so that an empty fetched list offers the share invitation
                // in createListView.
                capturar = false;
                createListView();
            }
            else{
                err_login();
            }

        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the timeout cancelled the task; the reply may
            // already be saved to the settings by contactListStatus but is not drawn, and the
            // dialog offers a retry.
            showProgress(false);
            String msg = getString(R.string.network_error_prompt);
            txtMsgNotData.setText(msg);
            showDialogContactList();
        }
    }

    /**
     * Every refresh goes through here: resume, timer tick, menu, delete and retry. It may draw the
     * cache, then starts a new asyncContactList when online.
     */
    protected void getContactList(){

        capturar = true;

        String dataIniCL = null;

        if(isInitActivity){

            // Example: after onCreate with a saved reply "X", capturar becomes false and "X" is
            // drawn at once; when the fetch later returns "X" again, createListView skips the
            // rebuild.
            dataIniCL = settingsAccount.getData_contact();

            capturar = "".equals(dataIniCL);
        }

        isInitActivity = false;

        isConnected = SystemConnectivity.isConnectivity(context);
        if(isConnected){
            if (!capturar){

                dataCL = dataIniCL;

                createListView();
            }

            backgroundTask = new asyncContactList();

            // With polling off, the fetch gets a five second timeout; with polling on, no timeout
            // is set and the task runs to completion.
            if(!useTimer){
                cancelAsyncTask();

            }

            backgroundTask.execute(user_id);
            // The empty-list text shows while the fetch runs; createListView hides it once
            // contacts arrive.
            txtMsgNotData.setText(R.string.contact_empty_list);
        }
        else{

            // Offline with the cache already drawn, nothing is shown; offline without it, the
            // error dialog appears.
            if (capturar){
                showDialogContactList();
            }
        }

    }

    private void showDialogContactList(){
        // OK leaves the list as it is and repeats the network error as a toast and as placeholder
        // text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.error))
                .setMessage(R.string.network_error_prompt)
                .setPositiveButton(getText(R.string.OkButton),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                errorConnectivity();
                            }
                        })

                .setNegativeButton(getText(R.string.RetrieveButton),
                        new DialogInterface.OnClickListener() {
                            // Retry shows the spinner again because asyncContactList hides it on
                            // completion.
                            public void onClick(DialogInterface dialog, int id) {

                                showProgress(true);
                                getContactList();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showShare(){
        String subject, message;
        subject = "";
        // Puts the user's id into the invite_friend_body format string, then appends
        // invite_friend_end after a period and a space.
        message = String.format(getString(R.string.invite_friend_body), settingsAccount.getUser_id());
        message = message+". "+getString(R.string.invite_friend_end);
        Social.share(this, subject, message);
    }

    /**
     * Offered when a fetched list is empty; "not now" only closes the dialog.
     */
    private void showDialogFriend(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.contacts_share))
                .setMessage(R.string.invitation_text)
                .setPositiveButton(getText(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                showShare();

                            }
                        })

                .setNegativeButton(getText(R.string.not_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs on the asyncActivate worker thread and returns true only when the trimmed reply is
     * exactly "success"; a failed request or an empty reply returns false.
     */
    public boolean NotificationPush(Integer action){

        ArrayList<NameValuePair> getParameters2send = new ArrayList<NameValuePair>();

        // Local variable that hides the field of the same name, so this method never changes the
        // fetch status.
        int logStatus = -1;

        boolean success = false;

        String f = null;

        // Only action 1 selects an "f" value; onStop is the only caller and passes 1.
        switch (action){

            case 1:
                f = "16";
                break;
        }

        getParameters2send.add(new BasicNameValuePair("f", f)); //Accion de la aplicación
        getParameters2send.add(new BasicNameValuePair("u", user_id)); //ID del Usuario
        getParameters2send.add(new BasicNameValuePair("k", "")); // Parametro no usado

        // Starts empty so that a failed request leaves a value the length check rejects.
        String data_push = "";

        try {
            //SE HACE EL REQUERIMIENTO UTILIZANDO LA LIBRERIA
            data_push = getHttp.excuteGet(getParameters2send, URL_connect);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        if(data_push != null && data_push.length() > 0){

            try{

                if(data_push.trim().equals("success"))
                    logStatus = 1;
                else
                    logStatus = 0;

            } catch (Exception e) {
            }

            if(logStatus != 0)
                success = true;

        }

        return success;
    }

    public void err_notificationPush(){
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        Toast toast1 = Toast.makeText(getApplicationContext(), "Error: not push", Toast.LENGTH_SHORT);
        toast1.show();

    }

    /**
     * Started from onStop, so its failure toast can appear after the activity is no longer
     * visible.
     */
    class asyncActivate extends AsyncTask<Integer, String, String> {
        Integer action;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... params) {

            action = params[0];

            if(NotificationPush(action))
                return "ok";
            else return "err";

        }

        @Override
        protected void onPostExecute(final String result) {

            if(!result.equals("ok")){
                err_notificationPush();
            }

        }
    }

}
