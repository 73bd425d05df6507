/*
 * Shows a splash layout and, after two seconds, routes the user onward. If the stored
 * device-registered flag is set, it opens InitialActivity. Otherwise, when online, it asks the
 * server about this device's Android ID. A "true" status stores the returned profile in shared
 * preferences before InitialActivity opens, and request errors offer Retry or Exit. getRegId
 * follows a similar path for a GCM registration ID, and checkPlayServices reports whether Google
 * Play Services can be used, with every step sharing the one SharedPreferencesManager created in
 * onCreate.
 */
package com.calrovan.warmline;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before routing: 2000 ms is two seconds, passed to postDelayed.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private String TAG = "GCM_TEST";
    /**
     * Created lazily on getRegId's background thread the first time and reused after that.
     */
    GoogleCloudMessaging gcm;
    /**
     * Holds the last ID returned by gcm.register, which is also saved under KEY_DEVICE_ID.
     */
    String regid;
    /**
     * Built in onCreate before the delayed runnable is posted, so every later callback can read
     * and write preferences through it.
     */
    private SharedPreferencesManager spm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Log.i("Activity", "SplashScreenActivity");
        spm = new SharedPreferencesManager(SplashScreenActivity.this);
        /* After the splash delay, either open the initial activity
         * or check the device registration with the server. */
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // A splash screen the user has left goes nowhere and shows nothing.
                if (isFinishing()) {
                    return;
                }
                // Kept so the Ok listener can rerun this whole check; inside that anonymous
                // listener, "this" would be the listener itself. The rerun happens at once,
                // without another two-second delay.
                final Runnable check = this;
                // The flag is set only by a "true" server reply, so after one successful check
                // later launches skip the network entirely.
                if (!spm.getBoolean(PreferenceTags.KEY_DEVICE_REGISTERED)){
                    // Connectivity is checked when the delay expires, and again on each Ok.
                    if (ConstantMethods.isOnline(getApplicationContext())) {
                        checkDeviceRegisteredOrNot();

                    }
                    else{
                        // The dialog's only button is Ok. Because it is cancelable, pressing back
                        // dismisses it without running another check.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("Network Error")
                                .setMessage("A data connection is required to connect to warmline.")
                                .setCancelable(true)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // Ok checks the connection again.
                                        dialog.dismiss();
                                        check.run();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                else{
                    startInitialActivity();
                }


            }
        }, SPLASH_DISPLAY_LENGTH);
    }


    /**
     * Finishing after startActivity removes the splash screen from the back stack, so pressing
     * back in InitialActivity does not return here.
     */
    private void startInitialActivity(){
        Intent mainIntent = new Intent(SplashScreenActivity.this,InitialActivity.class);
        startActivity(mainIntent);

        SplashScreenActivity.this.finish();
    }

    /**
     * The Android ID is appended directly to ANDROID_ID_URL. With a null body, Volley's
     * JsonObjectRequest sends a GET, and it parses the reply as a JSON object.
     */
    private void checkDeviceRegisteredOrNot(){
        Log.i("ANDROID_ID", ConstantMethods.getAndroidID(getApplicationContext()));
        JsonObjectRequest jRequest = new JsonObjectRequest(
            URLs.ANDROID_ID_URL+ConstantMethods.getAndroidID(getApplicationContext()), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        try {
                            // getString throws JSONException when the key is absent; the catch
                            // below handles that.
                            final String responseToken = jsonObject.getString(LOGIN_JSON.STATUS);
                            Log.i("TAG", responseToken);
                            if (responseToken.equals("false")) {
                            }
                            // Only the exact, case-sensitive string "true" counts as registered.
                            // All five fields are read before the first save, so a reply missing
                            // any of them writes nothing.
                            if (responseToken.equals("true")) {
                                final String fullname = jsonObject.getString(LOGIN_JSON.FULLNAME);
                                final String districtName = jsonObject.getString(LOGIN_JSON.DISTRICT_NAME);
                                final String level = jsonObject.getString(LOGIN_JSON.LEVEL);
                                final String identifier = jsonObject.getString(LOGIN_JSON.IDENTIFIER);
                                // The device ID is only logged, but because it is read here, a
                                // reply without it still aborts the saves.
                                final String deviceID = jsonObject.getString(LOGIN_JSON.DEVICE_ID);
                                Log.i("FULLNAME", fullname);
                                Log.i("DISTRICTNAME", districtName);
                                Log.i("LEVEL_SPLASH", level);
                                Log.i("IDENTIFIER", identifier);
                                Log.i("DEVICE_ID", deviceID);
                                Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG).show();
                                // With KEY_DEVICE_REGISTERED stored as true, the next launch goes
                                // straight to startInitialActivity.
                                spm.saveBoolean(PreferenceTags.KEY_DEVICE_REGISTERED, true);
                                spm.saveBoolean(PreferenceTags.KEY_LOGGED_IN, true);
                                spm.saveString(PreferenceTags.KEY_FULLNAME, fullname);
                                spm.saveString(PreferenceTags.KEY_DISTRICT_NAME, districtName);
                                spm.saveString(PreferenceTags.KEY_LEVEL, level);
                                spm.saveString(PreferenceTags.IDENTIFIER, identifier);
                            }
                            // This runs for any status string, "false" included.
                            startInitialActivity();
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            // A reply missing a key saves nothing and goes on as an unregistered
                            // device does.
                            startInitialActivity();
                        }
                        Log.i("GCM Test", "App Registered Successfully");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                // Volley delivers this on the main thread, and only after the retry policy below
                // has been used up.
                Log.i("GCM Test", volleyError.toString());
                // A splash screen the user has left shows nothing.
                if (isFinishing()) {
                    return;
                }
                // Every error gets a dialog: a timeout or lost connection as a slow connection, any
                // other (auth failure, server error, bad reply) as a server error.
                final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError
                        ? "Slow internet connection. Please try again." : "Server error. Please try again.")
                        .setCancelable(true)
                        .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Retry sends a new request at once; unlike the Ok path,
                                // connectivity is not checked again.
                                checkDeviceRegisteredOrNot();
                            }
                        }).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Exit closes the splash screen without opening any other activity.
                        SplashScreenActivity.this.finish();

                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // Each attempt starts with a 20000 ms timeout. With Volley's default single retry and
        // backoff multiplier of 1, the retry waits 20000 + 20000 × 1 = 40000 ms, so an error can
        // take about 60 seconds to arrive.
        jRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request joins the app-wide queue from VolleySingleton; the network work runs off the
        // main thread, and the listeners run back on it.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);


    }

    /**
     * Registration blocks, so it runs in doInBackground; onPostExecute then runs on the main
     * thread with the returned ID and sends it to the server.
     */
    private void getRegId(){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // The first call creates the instance, and later calls reuse it.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    // If this throws IOException, regid keeps whatever it held before and the
                    // preference save is skipped.
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    spm.saveString(PreferenceTags.KEY_DEVICE_ID, regid);
                    msg = "Device registered, registration ID=" + regid;
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Log.i("REGID",regid);

                // The returned regid reaches onPostExecute as its parameter, there named msg.
                return regid;
            }
            @Override
            protected void onPostExecute(String msg) {
                // This uses the same endpoint as checkDeviceRegisteredOrNot, but the path ends in
                // the GCM registration ID instead of the Android ID.
                JsonObjectRequest jRequest = new JsonObjectRequest(
                        URLs.ANDROID_ID_URL+msg, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject jsonObject) {
                                try {
                                    final String responseToken = jsonObject.getString(LOGIN_JSON.STATUS);
                                    Log.i("TAG", responseToken);
                                    if (responseToken.equals("false")) {
                                    }
                                    // Here all five fields are read before the status is tested,
                                    // so any reply missing one of them throws and stores nothing.
                                    // No activity is started on any path.
                                    final String fullname = jsonObject.getString(LOGIN_JSON.FULLNAME);
                                    final String districtName = jsonObject.getString(LOGIN_JSON.DISTRICT_NAME);
                                    final String level = jsonObject.getString(LOGIN_JSON.LEVEL);
                                    final String identifier = jsonObject.getString(LOGIN_JSON.IDENTIFIER);
                                    final String deviceID = jsonObject.getString(LOGIN_JSON.DEVICE_ID);
                                    Log.i("FULLNAME",fullname);
                                    Log.i("DISTRICTNAME",districtName);
                                    Log.i("LEVEL",level);
                                    Log.i("IDENTIFIER",identifier);
                                    Log.i("DEVICE_ID",deviceID);
                                    if (responseToken.equals("true")) {
                                        Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG).show();
                                        spm.saveBoolean(PreferenceTags.KEY_DEVICE_REGISTERED, true);
                                        spm.saveBoolean(PreferenceTags.KEY_LOGGED_IN, true);
                                        spm.saveString(PreferenceTags.KEY_FULLNAME, fullname);
                                        spm.saveString(PreferenceTags.KEY_DISTRICT_NAME, districtName);
                                        spm.saveString(PreferenceTags.KEY_LEVEL, level);
                                        spm.saveString(PreferenceTags.IDENTIFIER, identifier);
                                    }
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i("GCM Test", "App Registered Successfully");
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        // Errors are only logged: no dialog or retry follows, and Volley's default
                        // retry policy applies because none is set.
                        Log.i("GCM Test", volleyError.toString());
                    }
                });
                VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);

            }
        }.execute(null, null, null);
    }
    /**
     * Returns true only when the result code is SUCCESS. A user-recoverable problem shows Play
     * Services' own error dialog, and any other failure finishes this activity; both of those
     * cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The Play Services version code is passed as the dialog's request code.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE).show();
            } else {
                Log.i("TAG", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
