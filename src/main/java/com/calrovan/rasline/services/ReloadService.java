/*
 * Refreshes the local contact table from the server. For each intent it reads the user's stored
 * identifier, requests the contacts list as a JSON array, and on success replaces the stored
 * contacts with the entries that parse. The request goes through the shared Volley queue, so the
 * table changes when the response arrives, after onHandleIntent has returned.
 */
package com.calrovan.rasline.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calrovan.rasline.helper.DatabaseHandler;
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

    /**
     * Kept as a field, but rebuilt for every intent.
     */
    private JsonArrayRequest contactsJsonArrayRequest;
    private DatabaseHandler db;

    public ReloadService(String name) {
        super(name);
    }

    public ReloadService() {
        super("ReloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new DatabaseHandler is made per intent; the response listener reads this field, so it
        // writes through the handler of the latest intent.
        db = new DatabaseHandler(getApplicationContext());
        final SharedPreferencesManager spm = new SharedPreferencesManager(getApplicationContext());
        String identifier = spm.getString(PreferenceTags.IDENTIFIER);
        // Example: the identifier abc gives CONTACTS_URL followed by ?identifier=abc.
        String url = URLs.CONTACTS_URL+"?identifier="+identifier;
        Log.i("URL",url);
        contactsJsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // All contacts are deleted before parsing; a bad entry is skipped and the
                        // others are stored. On a network error the old table stays.
                        db.deleteAllContacts();
                        Log.d("RESPONSE", response.toString());
                        User user;
                        // An empty array leaves the table empty, since the delete above has
                        // already run.
                        for(int i=0; i<response.length(); i++){
                            try {
                                JSONObject obj = (JSONObject) response.get(i);
                                user = new User();
                                // getString throws JSONException when a key is missing, which
                                // skips that entry.
                                user.setJsonID(obj.getString(CONTACTS_JSON.JSON_ID));
                                user.setMobile(obj.getString(CONTACTS_JSON.MOBILE));
                                user.setIdentifier(obj.getString(CONTACTS_JSON.IDENTIFIER));
                                user.setFullName(obj.getString(CONTACTS_JSON.FULL_NAME));
                                user.setLevel(obj.getString(CONTACTS_JSON.LEVEL));
                                // An entry is added only once all five fields have been read.
                                db.addContact(user);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", error.toString());
                    }
                }
        );
        // The shared queue sends the request; the listeners above run when Volley delivers its
        // result.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(contactsJsonArrayRequest);
    }

}
