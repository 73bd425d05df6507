package com.calrovan.rasline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calrovan.rasline.services.SinchMessagingService;
import com.calrovan.warmline.helper.AppConstants;
import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.jsonTags.CONTACTS_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.User;
import com.calrovan.rasline.services.SinchService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Loading screen after login: gets a GCM registration id if none is stored, starts the call and
 * messaging services, downloads the contacts and opens MainActivity.
 */
public class StartingActivity extends AppCompatActivity {

    /**
     * Key of the registration id in this activity's preferences, where the Sinch services read it.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private SharedPreferencesManager spm;
    private String identifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        Log.i("Activity", "StartingActivity");

        spm = new SharedPreferencesManager(this);
        identifier = spm.getString(PreferenceTags.IDENTIFIER);

        if (getGCMPreferences(getApplicationContext()).getString(PROPERTY_REG_ID, "").isEmpty()) {
            registerInBackground();
        } else {
            startServicesAndLoadContacts();
        }
    }

    /**
     * GCM registration blocks on the network, so it runs off the main thread; the services start
     * after it, so they find the id.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String regId = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    regId = gcm.register(AppConstants.PROJECT_NUMBER);
                    storeRegistrationId(regId);
                } catch (IOException ex) {
                    Log.i("REGID", "Error :" + ex.getMessage());
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String regId) {
                Log.i("REGID", String.valueOf(regId));
                startServicesAndLoadContacts();
            }
        }.execute(null, null, null);
    }

    private void storeRegistrationId(String regId) {
        getGCMPreferences(getApplicationContext()).edit().putString(PROPERTY_REG_ID, regId).apply();
        spm.saveString(PreferenceTags.KEY_DEVICE_ID, regId);
    }

    private void startServicesAndLoadContacts() {
        startService(new Intent(this, SinchService.class));

        Intent messagingIntent = new Intent(this, SinchMessagingService.class);
        messagingIntent.putExtra("key_identifier", identifier);
        startService(messagingIntent);

        loadContacts();
    }

    /**
     * Replaces the stored contacts with the server's list, as ReloadService does. MainActivity opens
     * either way, so a failed download still lets the app start with the contacts it had.
     */
    private void loadContacts() {
        final DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        String url = URLs.CONTACTS_URL + "?identifier=" + identifier;
        Log.i("URL", url);

        JsonArrayRequest contactsJsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                db.deleteAllContacts();
                Log.d("RESPONSE", response.toString());
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = (JSONObject) response.get(i);
                        User user = new User();
                        user.setJsonID(obj.getString(CONTACTS_JSON.JSON_ID));
                        user.setMobile(obj.getString(CONTACTS_JSON.MOBILE));
                        user.setIdentifier(obj.getString(CONTACTS_JSON.IDENTIFIER));
                        user.setFullName(obj.getString(CONTACTS_JSON.FULL_NAME));
                        user.setLevel(obj.getString(CONTACTS_JSON.LEVEL));
                        db.addContact(user);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startMainActivity();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", error.toString());
                startMainActivity();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(contactsJsonArrayRequest);
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps this loading screen out of the back stack.
        finish();
    }

    /**
     * The private preferences file named after this class's simple name.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(StartingActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
}
