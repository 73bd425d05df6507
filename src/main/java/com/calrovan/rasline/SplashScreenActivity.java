/*
 * Shows a splash layout for two seconds, then decides where to go. If shared preferences already
 * mark the device as registered, it opens InitialActivity at once. Otherwise it asks the server
 * about this device's Android ID through Volley, saves the login fields when the status is "true",
 * and opens InitialActivity. When offline or on a request error it shows dialogs that re-run the
 * check or close the splash. SinchService is started on every onStart. The class also holds a GCM
 * registration lookup, a Play Services check and a ServiceConnection that keeps the bound
 * SinchService.
 */
package com.calrovan.rasline;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calrovan.warmline.helper.ConstantMethods;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.jsonTags.LOGIN_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.rasline.services.SinchService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds passed to postDelayed, so 2000 means the registration check runs two
     * seconds after onCreate.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Assigned in onCreate before the delayed Runnable is posted, so the Runnable and both
     * response listeners can read and write the registered flag and login fields through it.
     */
    private SharedPreferencesManager spm;
    /**
     * Set only by mConnection when a binding connects, and cleared again on disconnect; null until
     * then.
     */
    private SinchService sinchService;
    public IncomingCallScreenActivity incomingCallScreenActivity;

    //GCM Properties
    GoogleCloudMessaging gcm;
    /**
     * Filled on the worker thread by GCM registration and saved under KEY_DEVICE_ID.
     */
    String regid;
    private String TAG = "GCM_TEST";


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so this is called each time; Android
        // keeps one running instance of a started service and only delivers another start request
        // to it.
        startService(new Intent(this, SinchService.class));
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        incomingCallScreenActivity = new IncomingCallScreenActivity();
        Log.i("Activity", "SplashScreenActivity");

        spm = new SharedPreferencesManager(this);

        /* New Handler to start the Welcome-Screen and close this Splash-Screen after some seconds.*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash screen the user has left goes nowhere and shows nothing.
                if (isFinishing()) {
                    return;
                }
                // Inside the anonymous Runnable, "this" is the Runnable, not the activity. Keeping
                // it lets the dialog's Ok button run the same check again at once, without another
                // two-second delay.
                final Runnable check = this;

                // The stored flag is the only gate. Once a "true" reply has saved it, later
                // launches skip the network and go straight to InitialActivity.
                if( !spm.getBoolean(PreferenceTags.KEY_DEVICE_REGISTERED) ) {
                    // Connectivity is tested on each run. After the user restores a connection and
                    // taps Ok, the check goes on to the server lookup.
                    if (ConstantMethods.isOnline(getApplicationContext())) {
                        checkDeviceRegisteredOrNot();
                    } else {
                        // Ok repeats the check.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, R.style.AppCompatAlertDialogStyle);
                        // The dialog is cancelable with no cancel listener, so Back or a tap
                        // outside closes it and leaves the splash on screen with nothing more
                        // scheduled.
                        builder.setTitle("Network Error")
                                .setMessage("A data connection is required to connect to warmline.")
                                .setCancelable(true)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        check.run();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                else{
                    startInitialActivity();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }


    /* Create an intent that will start the main activity. */
    private void startInitialActivity(){
        // Both the registered path and every completed lookup end here. finish() removes the
        // splash from the back stack, so Back from InitialActivity does not return to it.
        Intent mainIntent = new Intent(SplashScreenActivity.this, InitialActivity.class);
        startActivity(mainIntent);

        SplashScreenActivity.this.finish();
    }


    /* Method to get all the fields from Login JSON and show "Login Successful".*/
    private void checkDeviceRegisteredOrNot(){

        Log.i("ANDROID_ID", ConstantMethods.getAndroidID(getApplicationContext()));

        // The raw Android ID is appended to ANDROID_ID_URL. With a null request body, Volley sends
        // a GET, and both listeners are called on the main thread.
        JsonObjectRequest jRequest = new JsonObjectRequest(URLs.ANDROID_ID_URL+ConstantMethods.getAndroidID(getApplicationContext()), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJson) {
                try {
                    // getString throws JSONException when the key is absent, so a reply without a
                    // status jumps straight to the catch block.
                    String status = responseJson.getString(LOGIN_JSON.STATUS);
                    Log.i("TAG", status);

                    if (status.equals("false")){

                    }

                    // The match is exact and case-sensitive. A status of "True" or "1" saves
                    // nothing, but the next screen still opens below.
                    if (status.equals("true")) {

                        // All five fields are read before anything is saved. If any key is
                        // missing, the exception skips every save, so a partial login is never
                        // stored. deviceID is read only for logging.
                        String fullName = responseJson.getString(LOGIN_JSON.FULLNAME);
                        String districtName = responseJson.getString(LOGIN_JSON.DISTRICT_NAME);
                        String level = responseJson.getString(LOGIN_JSON.LEVEL);
                        String identifier = responseJson.getString(LOGIN_JSON.IDENTIFIER);
                        String deviceID = responseJson.getString(LOGIN_JSON.DEVICE_ID);
                        Log.i("FULLNAME", fullName);
                        Log.i("DISTRICTNAME", districtName);
                        Log.i("LEVEL_SPLASH", level);
                        Log.i("IDENTIFIER", identifier);
                        Log.i("DEVICE_ID", deviceID);

                        Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG).show();

                        //Saving Values in SharedPreferences
                        spm.saveBoolean(PreferenceTags.KEY_DEVICE_REGISTERED, true);
                        // Storing KEY_DEVICE_REGISTERED as true is what makes later launches skip
                        // this lookup.
                        spm.saveBoolean(PreferenceTags.KEY_LOGGED_IN, true);
                        spm.saveString(PreferenceTags.KEY_FULLNAME, fullName);
                        spm.saveString(PreferenceTags.KEY_DISTRICT_NAME, districtName);
                        spm.saveString(PreferenceTags.KEY_LEVEL, level);
                        spm.saveString(PreferenceTags.IDENTIFIER, identifier);
                    }
                    // This runs for any status string that parsed, not only "true", so the next
                    // screen opens either way. Only "true" stores the login values.
                    startInitialActivity();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply missing a key stores nothing and goes on as an unregistered device.
                    startInitialActivity();
                }

                Log.i("GCM Test", "App Registered Successfully");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.i("GCM Test", error.toString());
                // A splash screen the user has left shows nothing.
                if (isFinishing()) {
                    return;
                }

                // Every error gets a dialog: a timeout or lost connection as a slow connection, any
                // other (auth failure, server error, bad reply) as a server error. Retry re-sends
                // the whole lookup with a fresh retry policy, and Exit closes the splash.
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, R.style.AppCompatAlertDialogStyle);
                // TimeoutError and NoConnectionError are Volley's types for a request that took
                // too long or could not reach the network, and these two choose the
                // slow-connection text.
                builder.setMessage(error instanceof TimeoutError || error instanceof NoConnectionError
                        ? "Slow internet connection. Please try again." : "Server error. Please try again.")
                        .setCancelable(true)
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry builds and queues a new request without re-testing
                                // isOnline. A device that is still offline comes back here with a
                                // NoConnectionError.
                                checkDeviceRegisteredOrNot();
                            }
                        })
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Exit finishes the splash without opening InitialActivity.
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Each attempt first waits up to 20 seconds. With Volley's default of one retry and a
        // backoff multiplier of 1, the retry waits 40 seconds, so the error dialog can take about
        // a minute to appear.
        jRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs on Volley's shared queue and the reply arrives later. By then the
        // activity may be finishing, which is why the error path checks isFinishing.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);
    }

    /* This method is registering the app for gcm. */
    private void getRegId() {
        // gcm.register blocks on the network, so it runs in doInBackground on a worker thread.
        // onPostExecute then receives the returned value on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                String msg = "";
                try {
                    // The GoogleCloudMessaging instance is created on first use and reused on
                    // later calls.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register("YOUR_GCM_SENDER_ID"); //GCM project number
                    spm.saveString(PreferenceTags.KEY_DEVICE_ID, regid);
                    msg = "Device registered, registration ID=" + regid;
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Log.i("REGID", regid);
                // The registration ID is returned, not msg, so onPostExecute's parameter named msg
                // holds the registration ID.
                return regid;
            }

            @Override
            protected void onPostExecute(String msg) {
                // The registration ID is appended to the same ANDROID_ID_URL lookup that the
                // Android ID path uses.
                JsonObjectRequest jRequest = new JsonObjectRequest(URLs.ANDROID_ID_URL+msg, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJson) {
                        try {
                            String status = responseJson.getString(LOGIN_JSON.STATUS);
                            Log.i("TAG", status);

                            if (status.equals("false")){

                            }
                            //Getting all the login fields from the response.
                            String fullName = responseJson.getString(LOGIN_JSON.FULLNAME);
                            String districtName = responseJson.getString(LOGIN_JSON.DISTRICT_NAME);
                            String level = responseJson.getString(LOGIN_JSON.LEVEL);
                            String identifier = responseJson.getString(LOGIN_JSON.IDENTIFIER);
                            String deviceID = responseJson.getString(LOGIN_JSON.DEVICE_ID);
                            Log.i("FULLNAME", fullName);
                            Log.i("DISTRICTNAME", districtName);
                            Log.i("LEVEL", level);
                            Log.i("IDENTIFIER", identifier);
                            Log.i("DEVICE_ID", deviceID);

                            // Only a "true" status stores the login values. This path opens no
                            // screen in either case.
                            if (status.equals("true")) {
                                Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG).show();

                                //Saving Values in SharedPreferences
                                spm.saveBoolean(PreferenceTags.KEY_DEVICE_REGISTERED, true);
                                spm.saveBoolean(PreferenceTags.KEY_LOGGED_IN, true);
                                spm.saveString(PreferenceTags.KEY_FULLNAME, fullName);
                                spm.saveString(PreferenceTags.KEY_DISTRICT_NAME, districtName);
                                spm.saveString(PreferenceTags.KEY_LEVEL, level);
                                spm.saveString(PreferenceTags.IDENTIFIER, identifier);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.i("GCM Test", "App Registered Successfully");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors in this path are only logged, with no dialog and no retry.
                        Log.i("GCM Test", error.toString());
                    }
                });
                VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);
            }

        }.execute(null, null, null); //AsyncTask Ends
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A recoverable error shows the Play Services dialog and
        // returns false. Any other error finishes the activity and also returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE).show();
            } else {
                Log.i("TAG", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Binding callbacks for SinchService. The binder is cast to SinchService.MyBinder, so a binder
     * of any other type would throw ClassCastException.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            SinchService.MyBinder b = (SinchService.MyBinder) binder;
            sinchService = b.getService();

            Toast.makeText(SplashScreenActivity.this, "Connected", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service's connection is lost unexpectedly, not on an
            // ordinary unbind. Clearing the reference stops a dead service from being used.
            sinchService = null;

        }
    };

}
