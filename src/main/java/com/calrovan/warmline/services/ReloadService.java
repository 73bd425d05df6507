/*
 * Replaces the local contact table with the server's list. Each intent reads the stored IDENTIFIER
 * preference, asks CONTACTS_URL for that user's contacts as a JSON array, and on success clears
 * the table and adds one User for each valid entry. db is set in onHandleIntent and read later by
 * the response listener, which runs after this method returns.
 */
package com.calrovan.warmline.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.jsonTags.CONTACTS_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReloadService extends IntentService {

    private DatabaseHandler db;
    /**
     * Kept in a field, but only the latest request is referenced. Earlier requests still run from
     * the queue.
     */
    private JsonArrayRequest contactsJsonArrayRequest;

    public ReloadService(String name) {
        super(name);
    }


    public ReloadService(){
        super("ReloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        // A new handler is created for each intent. The listener created below uses the one
        // current when its response arrives.
        db = new DatabaseHandler(getApplicationContext());
        SharedPreferencesManager spm = new SharedPreferencesManager(getApplicationContext());
        String identifier = spm.getString(PreferenceTags.IDENTIFIER);
        // The identifier is appended as is. For example, identifier "abc" gives CONTACTS_URL
        // followed by "?identifier=abc".
        String url = URLs.CONTACTS_URL + "?identifier=" + identifier;
        Log.i("URL", url);

        // This Volley constructor, taking a URL and two listeners, sends a GET request.
        contactsJsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // All local contacts are deleted before parsing. An entry that fails is skipped
                // and the rest are stored. A network error skips this, so local contacts stay
                // untouched.
                db.deleteAllContacts();
                Log.d("RESPONSE", response.toString());
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // Each array element must be an object with every CONTACTS_JSON field
                        // present as a string, or a JSONException skips it.
                        JSONObject obj = (JSONObject) response.get(i);
                        User user = new User();
                        user.setJsonID(obj.getString(CONTACTS_JSON.JSON_ID));
                        user.setMobile(obj.getString(CONTACTS_JSON.MOBILE));
                        user.setIdentifier(obj.getString(CONTACTS_JSON.IDENTIFIER));
                        user.setFullName(obj.getString(CONTACTS_JSON.FULL_NAME));
                        user.setLevel(obj.getString(CONTACTS_JSON.LEVEL));
                        db.addContact(user);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", error.toString());
            }
        });
        // Queued on the shared Volley queue. onHandleIntent returns at once, and the database work
        // happens later in the listener.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(contactsJsonArrayRequest);

    }
}
