/*
 * Hosts the main screen. onCreate picks a fragment from the stored user level, and the activity
 * receives list taps, call buttons, chat buttons and broadcast messages. Three of those callbacks
 * start a Sinch call and open CallScreenActivity with the call id and both names. onResume binds
 * the Sinch messaging service and registers a connectivity receiver, and onPause undoes both. A
 * static instance field lets other code reach the live screen to show or hide the connectivity
 * label in the fragment on display. On first run it also posts the user identifier to the server
 * with Volley.
 */
package com.calrovan.rasline;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calrovan.rasline.helper.BaseActivity;
import com.calrovan.warmline.helper.AppConstants;
import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.interfaces.CallFragmentRecyclerViewCallbacks;
import com.calrovan.warmline.interfaces.OnBroadcastMessageReceiveListenerATP;
import com.calrovan.warmline.interfaces.OnButtonClickedListener;
import com.calrovan.warmline.interfaces.OnCallIconClickedOnCallAdapterListener;
import com.calrovan.warmline.interfaces.OnLHFChatButtonClickedListener;
import com.calrovan.warmline.interfaces.RecyclerViewCallbacks;
import com.calrovan.warmline.jsonTags.LOGIN_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.CallItem;
import com.calrovan.warmline.models.User;
import com.calrovan.rasline.receivers.NetworkChangeReceiver;
import com.calrovan.rasline.services.SinchMessagingService;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements RecyclerViewCallbacks, OnButtonClickedListener,
        OnCallIconClickedOnCallAdapterListener, CallFragmentRecyclerViewCallbacks, OnLHFChatButtonClickedListener,
        OnBroadcastMessageReceiveListenerATP {

    /**
     * Set in onCreate and onResume and cleared when that activity is destroyed, so getInstance
     * returns null when no main screen is alive.
     */
    private static MainActivity mainActivityInstance;
    /**
     * Holds the connection made by the latest onResume, which onPause unbinds.
     */
    private MessageConnection messageConnection;
    /**
     * Created once in onCreate, then registered by each onResume and unregistered by each onPause.
     */
    private NetworkChangeReceiver receiver;
    /**
     * Extra keys under which the call methods pass the receiver's identifier, the caller's own
     * full name and the receiver's full name to CallScreenActivity.
     */
    public static final String RECEIVER_ID = "RECEIVER_ID";
    public static final String KEY_FULL_NAME = "KEY_FULL_NAME";
    public static final String KEY_RECEIVER_FULL_NAME = "KEY_RECEIVER_FULL_NAME";
    /**
     * Set when the messaging service connects and cleared when it disconnects, so it is null
     * before the first connection.
     */
    private SinchMessagingService.SinchMessagingServiceInterface mSinchMessagingServiceInterface;
    /**
     * Taken from the launching intent's "key" extra and used as the query value in notifyUsers; it
     * is null when the extra is absent.
     */
    String key;
    private List<User> userList;
    private DatabaseHandler db;
    private int position;
    private Toolbar toolbar;
    String username;
    private int firstRun;
    /**
     * Assigned up to three times in onCreate. setUpToolbar assigns it unconditionally, so it is
     * set even when the launching intent is null.
     */
    SharedPreferencesManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        if (intent != null) {
            key = intent.getStringExtra("key");
            spm = new SharedPreferencesManager(this);
        }

        setUpToolbar();
        initialiseAllViews();

        // Depends on initialiseAllViews having created db just above; moving this line earlier
        // would dereference a null handler.
        Log.i("LIST SIZE", String.valueOf(db.getAllContacts().size()));
        Log.i("IDENTIFIER", spm.getString(PreferenceTags.IDENTIFIER));

        mainActivityInstance = this;
        receiver = new NetworkChangeReceiver();
        getSinchServiceInterface();

        // Notify the server only once, on first run
        if (!spm.getBoolean(PreferenceTags.FR)) {
            // The flag is saved once the server has answered, so a failed notification is tried
            // again on a later launch.
            notifyUsers();
        }

        // Disabled here and enabled again in onServiceConnected, so the fragment container stays
        // disabled until that hook runs.
        findViewById(R.id.fragment_container).setEnabled(false);
        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the fragment it already held, so adding
            // another one here would stack a second fragment in the container.
            if (savedInstanceState != null) {
                return;
            }
            // Chooses the fragment from the stored level string. "LHF" gets the tabbed
            // LHFFragment, and any other value, including "District Mentor", gets
            // MainActivityFragment.
            if (spm.getString(PreferenceTags.KEY_LEVEL).equals("District Mentor")) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, new MainActivityFragment()).commit();
            } else if (spm.getString(PreferenceTags.KEY_LEVEL).equals("LHF")) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, new LHFFragment()).commit();
                // Clearing the scroll flags keeps the toolbar fixed on the LHF screen instead of
                // letting it scroll away with the content.
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                params.setScrollFlags(0);
            }else{
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, new MainActivityFragment()).commit();
            }
        }
    }

    /**
     * Binds through the application context, so onPause must unbind through that same context.
     * BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private void initMessagingService() {
        messageConnection = new MessageConnection();
        getApplicationContext().bindService(new Intent(this, SinchMessagingService.class),
                messageConnection, BIND_AUTO_CREATE);
    }

    /**
     * Titles the toolbar with the stored full name; a stored name X gives the title Warmline-X.
     */
    private void setUpToolbar() {
        spm = new SharedPreferencesManager(this);
        username = spm.getString(PreferenceTags.KEY_FULLNAME);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Warmline-" + username);
        setSupportActionBar(toolbar);
    }

    private void initialiseAllViews() {
        spm = new SharedPreferencesManager(this);
        db = new DatabaseHandler(this);
    }

    @Override
    protected void onServiceConnected() {
        findViewById(R.id.fragment_container).setEnabled(true);
    }

    @Override
    public void onRecyclerViewItemSelected(View v, int position, List<User> userList) {
        User user = userList.get(position);

        Intent intent = new Intent(getApplicationContext(), ContactsDetailsActivity.class);
        intent.putExtra("KEY_USER", user);
        startActivity(intent);
    }

    @Override
    public void onButtonClicked(int fragmentName, User user) {

        if (fragmentName == AppConstants.CALL_FRAGMENT) {

            if (NetworkChangeReceiver.isConnected) {

                String fullName = spm.getString(PreferenceTags.KEY_FULLNAME);
                String receiverName = user.getFullName();

                // Starts the outgoing call first so its call id can be handed to the call screen;
                // the user's identifier is the id being called.
                Call call = getSinchServiceInterface().callUser(user.getIdentifier());
                String callId = call.getCallId();

                String receiverID = user.getIdentifier();
                Intent callScreen = new Intent(this, CallScreenActivity.class);
                callScreen.putExtra("CALL_ID", callId);
                callScreen.putExtra(RECEIVER_ID, receiverID);
                callScreen.putExtra(KEY_FULL_NAME, fullName);
                callScreen.putExtra(KEY_RECEIVER_FULL_NAME, receiverName);

                startActivity(callScreen);
            } else {
                // Without a connection no call is attempted, and a cancelable dialog with a single
                // dismiss button is shown instead.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Couldn't place call. Make sure phone has internet connection and try again.")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private void openPlaceCallActivity(int position, List<User> userList) {
        User user = userList.get(position);
        Call call = getSinchServiceInterface().callUser("D");
        String callId = call.getCallId();
        Intent callScreen = new Intent(this, CallScreenActivity.class);
        callScreen.putExtra("CALL_ID", callId);
        startActivity(callScreen);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, set by its own onCreate or onResume, from
        // being cleared when an older one is destroyed.
        if (mainActivityInstance == this) {
            mainActivityInstance = null;
        }
        // Stops the Sinch client held through the base activity, but only when its interface is
        // available.
        if (getSinchServiceInterface() != null) {
            getSinchServiceInterface().stopClient();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds a new connection on each resume, matching the unbind in onPause.
        initMessagingService();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onPause, which throws for a receiver that is not
        // registered. The receiver updates the main screen that registered it.
        mainActivityInstance = this;
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds the connection from the latest onResume through the application context it was
        // bound with, then removes the connectivity receiver.
        getApplicationContext().unbindService(messageConnection);
        unregisterReceiver(receiver);
    }

    public static MainActivity getInstance() {
        return mainActivityInstance;
    }

    /**
     * Looks up the fragment currently in the container and hides the connectivity label if it is
     * one of the two known fragment types. Any other fragment, or an empty container, is left
     * untouched.
     */
    public void makeTextViewInvisible() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainActivityFragment) {
            MainActivityFragment mainActivityFragment = (MainActivityFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            mainActivityFragment.getConnectivityTV().setVisibility(View.GONE);
        }
        if(getSupportFragmentManager().findFragmentById(R.id.fragment_container)instanceof LHFFragment){
            LHFFragment lhfFragment = (LHFFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            lhfFragment.getConnectivityTV().setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of makeTextViewInvisible that shows the label instead of hiding it.
     */
    public void makeTextViewVisible() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainActivityFragment) {
            MainActivityFragment mainActivityFragment = (MainActivityFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            mainActivityFragment.getConnectivityTV().setVisibility(View.VISIBLE);
        }
        if(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LHFFragment){
            LHFFragment lhfFragment = (LHFFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            lhfFragment.getConnectivityTV().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to SinchMessagingService on each resume. Once registered, it also receives the
     * service's start callbacks.
     */
    private class MessageConnection implements ServiceConnection, SinchMessagingService.StartFailedListener {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The class-name check skips connections to other components, so the binder is cast
            // only when it comes from SinchMessagingService.
            if (SinchMessagingService.class.getName().equals(name.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE CONNECTED");
                mSinchMessagingServiceInterface = (SinchMessagingService.SinchMessagingServiceInterface) service;
                // Starts the messaging client with the stored identifier before registering this
                // connection as the start listener.
                mSinchMessagingServiceInterface.startClient(spm.getString(PreferenceTags.IDENTIFIER));
                mSinchMessagingServiceInterface.setStartListener(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the interface so later code sees null instead of a binder for a service that
            // is gone.
            if (SinchMessagingService.class.getName().equals(name.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE DISCONNECTED");
                mSinchMessagingServiceInterface = null;
            }
        }

        @Override
        public void onStartFailed(SinchError error) {

        }

        @Override
        public void onStarted() {

        }
    }

    public static String getUserName() {
        return null;
    }

    @Override
    public void onCallIconClickedOnCallAdapter(CallItem callItem) {
        if (NetworkChangeReceiver.isConnected) {

            String fullName = spm.getString(PreferenceTags.KEY_FULLNAME);

            Call call = getSinchServiceInterface().callUser(callItem.getIdentifier());
            String callId = call.getCallId();

            String receiverID = callItem.getIdentifier();
            String receiverName = callItem.getFullName();
            Intent callScreen = new Intent(this, CallScreenActivity.class);
            callScreen.putExtra("CALL_ID", callId);
            callScreen.putExtra(RECEIVER_ID, receiverID);
            callScreen.putExtra(KEY_FULL_NAME, fullName);
            callScreen.putExtra(KEY_RECEIVER_FULL_NAME, receiverName);

            startActivity(callScreen);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage("Couldn't place call. Make sure phone has internet connection and try again.")
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onCallFragmentRecyclerViewItemSelected(View v, int position, List<CallItem> callItemList) {
        CallItem callItem = callItemList.get(position);

        Intent intent = new Intent(this, CallDetailsActivity.class);
        intent.putExtra("KEY_CALL_ITEM", callItem);
        startActivity(intent);
    }

    @Override
    public void onLHFChatbuttonClicked(ArrayList<User> userList) {
        // An empty list opens nothing; otherwise the whole list goes to the chat screen as a
        // single extra.
        if (userList.size() > 0) {
            Intent intent = new Intent(getApplicationContext(), LHFChatDetailsActivity.class);
            intent.putExtra("KEY_USER_LIST", userList);
            startActivity(intent);
        }
    }

    @Override
    public void onBroadcastMessageReceive(CallItem callItem) {
        if (NetworkChangeReceiver.isConnected) {

            String fullName = spm.getString(PreferenceTags.KEY_FULLNAME);

            Call call = getSinchServiceInterface().callUser(callItem.getIdentifier());
            String callId = call.getCallId();

            String receiverID = callItem.getIdentifier();
            String receiverName = callItem.getFullName();
            Intent callScreen = new Intent(this, CallScreenActivity.class);
            callScreen.putExtra("CALL_ID", callId);
            callScreen.putExtra(RECEIVER_ID, receiverID);
            callScreen.putExtra(KEY_FULL_NAME, fullName);
            callScreen.putExtra(KEY_RECEIVER_FULL_NAME, receiverName);

            startActivity(callScreen);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage("Couldn't place call. Make sure phone has internet connection and try again.")
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void notifyUsers() {

        // The identifier is sent twice: as the query value from the intent's key extra and as the
        // IDENTIFIER form parameter from preferences. A null key becomes the text null, so a base
        // URL U gives U?identifier=null.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.gcmReloadURL + "?identifier=" + key,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("RESPONSE", response.toString());
                        Log.i("NOTIFY USER", "NOTIFY USER");
                        spm.saveBoolean(PreferenceTags.FR, true);
                        Log.d("sdsadasdURL", URLs.gcmReloadURL);
                        Toast.makeText(getApplicationContext(), "USER NOTIFIED", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("ERROR", error.toString());
                Log.i("NOTIFY USER", "USER NOT NOTIFIED");
                Toast.makeText(getApplicationContext(), "USER NOT NOTIFIED", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(LOGIN_JSON.IDENTIFIER, spm.getString(PreferenceTags.IDENTIFIER));
                return params;
            }

        };
        // Queues the request on the shared queue without waiting, so onCreate continues
        // immediately and the outcome arrives in the listeners above.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }
}
