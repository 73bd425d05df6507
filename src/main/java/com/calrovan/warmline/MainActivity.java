/*
 * Main screen that picks its home fragment from the stored user level and places calls through the
 * Sinch service interface. It also opens detail screens for the list and button callbacks it
 * implements. onCreate creates the preference and database helpers before anything reads them. It
 * also keeps the fragment container disabled until the onServiceConnected hook enables it, and
 * posts a server notify until one succeeds. Each onResume binds the messaging service and
 * registers a connectivity receiver, and each onPause undoes both, so the two must stay paired.
 * The static instance lets other code reach the live activity to toggle the fragments'
 * connectivity labels.
 */
package com.calrovan.warmline;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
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
import com.calrovan.warmline.helper.AppConstants;
import com.calrovan.warmline.helper.BaseActivity;
import com.calrovan.warmline.helper.DatabaseHandler;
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
import com.calrovan.warmline.receivers.NetworkChangeReceiver;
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
     * Kept as a field so onCreate can clear its scroll flags when the level is LHF.
     */
    private Toolbar toolbar;

    private List<User> userList;

    /**
     * Extra keys put on the call screen intent next to CALL_ID; any code reading those extras must
     * use these same constants.
     */
    public static final String RECEIVER_ID = "RECEIVER_ID";
    public static final String KEY_FULL_NAME = "KEY_FULL_NAME";
    public static final String KEY_RECEIVER_FULL_NAME = "KEY_RECEIVER_FULL_NAME";

    /**
     * Created in initialiseAllViews, which onCreate runs before any read of spm, so it is set in
     * every later callback.
     */
    SharedPreferencesManager spm;

    /**
     * A new connection is made on each onResume, and onPause unbinds whichever one is current, so
     * each bind has exactly one matching unbind.
     */
    private MessageConnection messageConnection;
    /**
     * Set when the messaging service binds and cleared when it disconnects, so it is null before
     * the first bind and after a disconnect.
     */
    private SinchMessagingService.SinchMessagingServiceInterface mSinchMessagingServiceInterface;

    /**
     * One instance is made in onCreate and reused for every resume and pause, so
     * unregisterReceiver always gets the same object that was registered.
     */
    private NetworkChangeReceiver receiver;
    /**
     * Set in onCreate and onResume and cleared when that activity is destroyed, so getInstance
     * returns the live activity, or null when there is none.
     */
    private static MainActivity mainActivityInstance;

    private int position;

    private int firstRun;

    /**
     * Only read in onCreate, to log how many contacts are stored.
     */
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initialiseAllViews must run before the logging and level checks below, because they
        // dereference spm and db, which it creates.
        setUpToolbar();
        initialiseAllViews();

        Log.i("LIST SIZE", String.valueOf(db.getAllContacts().size()));
        Log.i("IDENTIFIER", spm.getString(PreferenceTags.IDENTIFIER));

        mainActivityInstance = this;
        receiver = new NetworkChangeReceiver();

        getSinchServiceInterface();

        //CALLING GCM RELOAD API ONCE
        if (!spm.getBoolean(PreferenceTags.FR)) {
            // The flag is saved once the server has answered, so a failed notify is tried again.
            notifyUsers();
        }



        // The container stays disabled until onServiceConnected enables it.
        findViewById(R.id.fragment_container).setEnabled(false);
        if (findViewById(R.id.fragment_container) != null) {

            // On recreation the fragment manager restores the fragment it already holds, so adding
            // another here would stack a second one in the container.
            if (savedInstanceState != null) {
                return;
            }

            //FOR MAIN PAGE
            if (spm.getString(PreferenceTags.KEY_LEVEL).equals("District Mentor")) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MainActivityFragment()).commit();
            } else if (spm.getString(PreferenceTags.KEY_LEVEL).equals("LHF")) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new LHFFragment()).commit();
                // The cast only holds while the toolbar's parent is an AppBarLayout. Setting the
                // scroll flags to 0 keeps the toolbar fixed instead of scrolling away.
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                params.setScrollFlags(0);
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MainActivityFragment()).commit();
            }
        }


    }

    /**
     * Binds through the application context, and onPause unbinds through that same context.
     * BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private void initMessagingService() {
        messageConnection = new MessageConnection();
        getApplicationContext().bindService(new Intent(this, SinchMessagingService.class), messageConnection, Context.BIND_AUTO_CREATE);
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Warmline");
        setSupportActionBar(toolbar);
    }

    private void initialiseAllViews() {
        spm = new SharedPreferencesManager(this);
        db = new DatabaseHandler(this);
    }

    @Override
    protected void onServiceConnected() {
        // Enables the container that onCreate disabled, so the screen only becomes usable once
        // this hook has fired.
        findViewById(R.id.fragment_container).setEnabled(true);
    }

    @Override
    public void onRecyclerViewItemSelected(View view, int position, List<User> userList) {

        // position indexes the list the caller passes in. The User goes in as an extra, so it has
        // to be a parcelable or serializable type.
        User user = userList.get(position);

        Intent intent = new Intent(getApplicationContext(), ContactsDetailsActivity.class);
        intent.putExtra("KEY_USER", user);

        startActivity(intent);
    }

    @Override
    public void onButtonClicked(int fragmentName, User user) {

        // Only CALL_FRAGMENT places a call; every other value is ignored.
        if (fragmentName == AppConstants.CALL_FRAGMENT) {
            // Reads the static flag that NetworkChangeReceiver keeps. When it is false, the user
            // gets a dismissible dialog and no call is attempted.
            if (NetworkChangeReceiver.isConnected) {
                String fullName = spm.getString(PreferenceTags.KEY_FULLNAME);
                String receiverName = user.getFullName();

                // The contact's identifier is both the callee for callUser and the RECEIVER_ID
                // extra. The returned Call supplies the CALL_ID for the call screen.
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
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Couldn't place call. Make sure phone has internet connection and try again.")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog alert = builder.create();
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
        // Clears the static only if it still points to this activity, so destroying an older
        // instance never wipes a newer one set in its own onCreate or onResume.
        if (mainActivityInstance == this) {
            mainActivityInstance = null;
        }

        // Stops the call client when the activity goes away, but only if the service interface is
        // present.
        if (getSinchServiceInterface() != null) {
            getSinchServiceInterface().stopClient();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding here and unbinding in onPause keeps the messaging service bound only while this
        // activity is resumed.
        initMessagingService();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver updates the main screen that registered it.
        mainActivityInstance = this;
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must unbind the connection bound in the matching onResume; Android throws
        // IllegalArgumentException when unbinding a connection that is not bound.
        getApplicationContext().unbindService(messageConnection);

        unregisterReceiver(receiver);

    }

    /**
     * Returns null when no MainActivity is alive, so every caller has to check before use.
     */
    public static MainActivity getInstance() {
        return mainActivityInstance;
    }

    public void makeTextViewInvisible() {
        // Checks what currently fills the container. Only MainActivityFragment and LHFFragment
        // carry a label; with any other fragment, or none, nothing changes.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainActivityFragment) {
            MainActivityFragment mainActivityFragment = (MainActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            mainActivityFragment.getConnectivityTV().setVisibility(View.GONE);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LHFFragment) {
            LHFFragment lhfFragment = (LHFFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            lhfFragment.getConnectivityTV().setVisibility(View.GONE);
        }
    }

    /**
     * Same lookup as makeTextViewInvisible, but shows the label instead.
     */
    public void makeTextViewVisible() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainActivityFragment) {
            MainActivityFragment mainActivityFragment = (MainActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            mainActivityFragment.getConnectivityTV().setVisibility(View.VISIBLE);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LHFFragment) {
            LHFFragment lhfFragment = (LHFFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            lhfFragment.getConnectivityTV().setVisibility(View.VISIBLE);
        }
    }

    public static String getUserName() {
        return null;
    }

    @Override
    public void onCallIconClickedOnCallAdapter(CallItem callItem) {

        // Same flow as onButtonClicked, except the callee's identifier and name come from the call
        // log entry.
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
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onCallFragmentRecyclerViewItemSelected(View view, int position, List<CallItem> callItemList) {
        // The selected entry is passed whole as an extra for CallDetailsActivity to read back.
        CallItem callItem = callItemList.get(position);

        Intent intent = new Intent(this, CallDetailsActivity.class);
        intent.putExtra("KEY_CALL_ITEM", callItem);
        startActivity(intent);
    }

    @Override
    public void onLHFChatbuttonClicked(ArrayList<User> userList) {

        // With an empty list nothing opens, so the chat screen is never started without any users.
        if (userList.size() > 0) {
            Intent intent = new Intent(getApplicationContext(), LHFChatDetailsActivity.class);
            intent.putExtra("KEY_USER_LIST", userList);
            startActivity(intent);
        }
    }

    @Override
    public void onBroadcastMessageReceive(CallItem callItem) {

        // Calls the identifier carried in the broadcast's CallItem, with the same offline dialog
        // as the other call paths.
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
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void notifyUsers() {
        // Volley calls getParams when it builds the POST body, so the identifier is read at send
        // time and goes as a form field.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.gcmReloadURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("RESPONSE", response.toString());
                        Log.i("NOTIFY USER", "NOTIFY USER");
                        // Volley delivers responses on the main thread, which is why the
                        // preference write and Toast can run directly here.
                        spm.saveBoolean(PreferenceTags.FR, true);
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
        // The application context is passed so the request queue holder keeps no reference to this
        // activity.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * A new instance is bound on each resume. Besides binding, it receives the client's start
     * callbacks, which it ignores.
     */
    private class MessageConnection implements ServiceConnection, SinchMessagingService.StartFailedListener {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The class-name check makes this ignore connect callbacks for any other component.
            if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE CONNECTED");
                mSinchMessagingServiceInterface = (SinchMessagingService.SinchMessagingServiceInterface) iBinder;
                // Starts the client with the stored identifier, then registers this object for the
                // start result.
                mSinchMessagingServiceInterface.startClient(spm.getString(PreferenceTags.IDENTIFIER));
                mSinchMessagingServiceInterface.setStartListener(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field means nothing keeps using a dead binder after an unexpected
            // disconnect.
            if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE DISCONNECTED");
                mSinchMessagingServiceInterface = null;
            }
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStartFailed(SinchError error) {

        }
    }
}
