/*
 * Downloads the contact list for the identifier stored in shared preferences, merges it into the
 * local contact database, then marks the first run as done and moves on to StartingActivity.
 * onCreate reads the identifier and fires one Volley request. Its success listener compares each
 * returned entry with the stored contacts by JSON id and inserts only the missing ones, or inserts
 * every entry when the database is empty. Navigation goes through a counter that starts at one, so
 * it happens once the single expected response is handled; a failed request only logs and leaves
 * this activity open.
 */
package com.calrovan.warmline.unused;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calrovan.warmline.R;
import com.calrovan.warmline.StartingActivity;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.jsonTags.CONTACTS_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataActivity extends AppCompatActivity {

    /**
     * Number of JSON responses still expected; startMainActivityIfAllJsonParsingIsCompleted counts
     * it down and navigates when it reaches zero.
     */
    private int jsonResponseCount = 1;
    /**
     * Scratch fields filled from the response entry being parsed, then copied into a new User when
     * that entry is not already stored.
     */
    String idURL, jsonID, mobile, fullName, identifier;
    Boolean isPresent = false;
    SharedPreferencesManager spm;
    private JsonArrayRequest contactsJsonArrayRequest;
    private DatabaseHandler db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        spm = new SharedPreferencesManager(this);
        // The stored identifier becomes the query parameter of the contacts request.
        idURL = spm.getString(PreferenceTags.IDENTIFIER);

        fetchContactListFromJson();
    }

    /**
     * Builds a GET for the contact array and queues it on the shared Volley queue; all parsing and
     * database writes happen later, in the response listener.
     */
    private void fetchContactListFromJson() {

        String url = URLs.CONTACTS_URL + "?identifier=" + idURL;
        Log.i("URL", url);

        contactsJsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(final JSONArray response) {
                        Log.i("TAG", response.toString());

                        db = new DatabaseHandler(getApplicationContext());


                        // Snapshot of stored contacts taken once per response; in the first
                        // branch, rows inserted below are not appended to it, so matching is only
                        // against what was stored before this response.
                        List<User> userList = db.getAllContacts();

                        // Example: stored ids "a" and "b", response ids "b" and "c"; "b" finds a
                        // match and sets isPresent, so only "c" is inserted.
                        if (userList.size() > 0) {

                            for (int i = 0; i < response.length(); i++) {

                                // each response entry is checked against the stored contacts on its own
                                isPresent = false;

                                // The entry at i is re-read on every pass over the stored
                                // contacts; the loop sets isPresent on any matching JSON id and
                                // does not stop early.
                                for (int j = 0; j < userList.size(); j++) {
                                    try {
                                        JSONObject obj = response.getJSONObject(i);
                                        jsonID = obj.getString(CONTACTS_JSON.JSON_ID);
                                        mobile = obj.getString(CONTACTS_JSON.MOBILE);
                                        fullName = obj.getString(CONTACTS_JSON.FULL_NAME);
                                        identifier = obj.getString(CONTACTS_JSON.IDENTIFIER);


                                        if (jsonID.equals(userList.get(j).getJsonID())) {

                                            isPresent = true;
                                            Log.i("TAG", "IS PRESENT");

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                                // The scratch fields hold entry i here, since the inner loop
                                // parsed that entry last.
                                if (!isPresent) {

                                    Log.i("Is present", isPresent.toString());
                                    User user = new User();
                                    user.setJsonID(jsonID);
                                    user.setMobile(mobile);
                                    user.setFullName(fullName);
                                    user.setIdentifier(identifier);

                                    db = new DatabaseHandler(getApplicationContext());
                                    db.addContact(user);
                                    isPresent = false;
                                }


                            }

                        } else {

                            // Empty database: every entry is inserted without comparison.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    Log.i("TAG", "NEW");
                                    JSONObject obj = response.getJSONObject(i);


                                    User user = new User();
                                    // optString with a null fallback lets an entry without a JSON
                                    // id through with a null id, while a missing mobile,
                                    // identifier or name throws and skips that entry before
                                    // addContact.
                                    user.setJsonID(obj.optString(CONTACTS_JSON.JSON_ID, null));
                                    user.setMobile(obj.getString(CONTACTS_JSON.MOBILE));
                                    user.setIdentifier(obj.getString(CONTACTS_JSON.IDENTIFIER));
                                    user.setFullName(obj.getString(CONTACTS_JSON.FULL_NAME));
                                    userList.add(user);

                                    db = new DatabaseHandler(getApplicationContext());
                                    db.addContact(user);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                                Log.i("Jobs Completed", "No error");
                                // Called only on success, after every entry has been processed.
                                startMainActivityIfAllJsonParsingIsCompleted();

                            }
                        },
                        new Response.ErrorListener() {

                            // This path never calls the completion method, so the counter stays at
                            // one and no navigation happens.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                //if there is any error connecting to server
                                Log.i("TAG", error.toString());
                            }
                        }
                );

                //Adding JsonArrayRequest to Request Queue
                VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(contactsJsonArrayRequest);
            }




        /**
         * The non-zero guard makes calls after the counter reaches zero do nothing; with the
         * starting value of one, the first call saves the flag and starts StartingActivity.
         */
        private void startMainActivityIfAllJsonParsingIsCompleted() {
            if (jsonResponseCount != 0) {
                jsonResponseCount--;

                //continue only once every expected JSON response has been handled
                if (jsonResponseCount == 0) {


                    //marking is first run as false
                    spm.saveBoolean(PreferenceTags.KEY_FIRST_RUN, false);

                    //starting the next activity
                    Intent i = new Intent(getApplicationContext(), StartingActivity.class);
                    startActivity(i);
                    // finish removes this activity from the back stack, so pressing back from
                    // StartingActivity does not return here.
                    finish();
                }
            }
        }
    }
