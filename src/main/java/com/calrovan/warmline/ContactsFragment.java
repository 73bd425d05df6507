/*
 * Shows the locally stored contacts in a list and refreshes them from the server on request.
 * onViewCreated sets up the database, preferences, list and a local broadcast receiver. onResume
 * then reloads the list filtered by the stored level, so it relies on that setup having run first.
 * A broadcast on the fragment's action triggers getNewData, which replaces the contacts table with
 * the server's JSON array and rebuilds the adapter. Item taps travel from the adapter through
 * selectItem to the host activity, which must implement RecyclerViewCallbacks.
 */
package com.calrovan.warmline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonRequest;
import com.calrovan.warmline.adapters.ContactsAdapter;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.interfaces.RecyclerViewCallbacks;
import com.calrovan.warmline.jsonTags.CONTACTS_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.User;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends Fragment implements RecyclerViewCallbacks {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ContactsAdapter adapter;
    /**
     * Host activity, cast in onAttach and cleared in onDetach; selectItem checks it for null, so
     * taps arriving after detach are dropped.
     */
    private RecyclerViewCallbacks callbacks;
    /**
     * Backs the current adapter; getNewData appends parsed users to it and then replaces it with a
     * fresh database query.
     */
    private List<User> userList;

    private DatabaseHandler db;

    SharedPreferencesManager spm;
    /**
     * Read from preferences in onViewCreated and sent to the server as the identifier query
     * parameter.
     */
    String identifier;

    private ProgressBar progressBar;

    private JsonArrayRequest contactsJsonArrayRequest;

    private BroadcastReceiver receiver = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View v = inflater.inflate(R.layout.fragment_contacts, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        db = new DatabaseHandler(getActivity());
        // This first list holds every contact; onResume replaces it with the level-filtered list
        // right after.
        userList = db.getAllContacts();
        Log.i("TAG", userList.toString());

        spm = new SharedPreferencesManager(getActivity());
        identifier = spm.getString(PreferenceTags.IDENTIFIER);

        progressBar = (ProgressBar) view.findViewById(R.id.contactsFragmentPB);

        recyclerView = (RecyclerView) view.findViewById(R.id.contactsFragmentRV);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager); // setting recyclerview layout as linear

        recyclerView.setLayoutManager(layoutManager); // setting recyclerview layout as linear layout

        adapter = new ContactsAdapter(getActivity(), userList);
        recyclerView.setAdapter(adapter);

        // The fragment itself is the first adapter callback; onResume later installs an anonymous
        // one that routes to the same selectItem.
        adapter.setCallbacks(this);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as true, so any broadcast on this action reloads unless
                // it carries reload=false.
                boolean reload = intent.getBooleanExtra("reload", true);

                if(reload) {
                    getNewData();
                }
            }
        };

        // Registered with the local broadcast manager, so only broadcasts sent within this process
        // on this action reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("com.calrovan.warmline.ContactFragment"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a view created again has one receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("LEVEL", spm.getString(PreferenceTags.KEY_LEVEL));
        // A "Super Mentor" sees every contact; any other stored level sees only contacts whose
        // level is "LHF".
        if(spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor")) {
            userList = db.getAllContacts();
        }else {
            userList = db.getContactsByLevel("LHF");
        }
        // A new adapter is built rather than updating the old one, so the list shows the reloaded
        // rows.
        adapter = new ContactsAdapter(getActivity(), userList);
        recyclerView.setAdapter(adapter);

        adapter.setCallbacks(new RecyclerViewCallbacks() {
            @Override
            public void onRecyclerViewItemSelected(View v, int position, List<User> userList) {
                selectItem(v, position, userList);
            }
        });
    }

    private void getNewData() {
        // For example, an identifier of abc gives CONTACTS_URL?identifier=abc.
        String url = URLs.CONTACTS_URL + "?" + "identifier="+identifier;

        Log.i("URL", url);

        contactsJsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The table is cleared before parsing, so on a JSONException it keeps only the
                // contacts stored before the failing element.
                db.deleteAllContacts();

                Log.d("RESPONSE", response.toString());

                try {
                    for (int i = 0; i < response.length(); i++) {
                        // Each element must hold all five keys; a missing key makes getString
                        // throw JSONException, which ends the loop and shows a toast.
                        JSONObject obj = (JSONObject) response.get(i);
                        User user = new User();

                        user.setJsonID(obj.getString(CONTACTS_JSON.JSON_ID));

                        user.setMobile(obj.getString(CONTACTS_JSON.MOBILE));

                        user.setIdentifier(obj.getString(CONTACTS_JSON.IDENTIFIER));

                        user.setFullName(obj.getString(CONTACTS_JSON.FULL_NAME));

                        user.setLevel(obj.getString(CONTACTS_JSON.LEVEL));

                        db.addContact(user);
                        userList.add(user);

                        recyclerView.setAdapter(adapter);

                    }

                    // The list shown comes from the database query, not from the parsed array, so
                    // the same level filter as in onResume applies.
                    if(spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor")) {
                        userList = db.getAllContacts();
                    }else {
                        userList = db.getContactsByLevel("LHF");
                    }

                    adapter = new ContactsAdapter(getActivity(), userList);
                    recyclerView.setAdapter(adapter);

                    adapter.setCallbacks(new RecyclerViewCallbacks() {
                        @Override
                        public void onRecyclerViewItemSelected(View v, int position, List<User> userList) {
                            selectItem(v, position, userList);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the stored contacts stay as they were, because the
                // deletion happens only in the success listener.
                Log.d("ERROR", error.toString());
            }
        });

        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(contactsJsonArrayRequest);
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement RecyclerViewCallbacks fails the attach with this
            // ClassCastException.
            callbacks = (RecyclerViewCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement RecyclerViewCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = null;
    }

    @Override
    public void onRecyclerViewItemSelected(View v, int position, List<User> userList) {
        // Both this method and the anonymous adapter callbacks funnel into selectItem.
        selectItem(v, position, userList);
    }

    private void selectItem(View v, int position, List<User> userList) {
        if (null != callbacks) {
            callbacks.onRecyclerViewItemSelected(v, position, userList);
        }
    }

    /**
     * Sends a POST with no body and parses the reply as a JSON array.
     */
    public class PostJsonArrayRequest extends JsonRequest<JSONArray> {
        public PostJsonArrayRequest(String url, Response.Listener<JSONArray> listener,
                                    Response.ErrorListener errorListener) {
            super(Method.POST, url, null, listener, errorListener);
        }

        @Override
        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            Response<JSONArray> resp;
            try {
                // Decodes the bytes with the charset named in the response headers, or the
                // library's default charset when none is given.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // The cache entry is derived from the response headers, so caching follows what
                // the server sends.
                resp = Response.success(new JSONArray(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Decoding failures and JSON failures both reach the error listener as a
                // ParseError.
                resp = Response.error(new ParseError(e));
            } catch (JSONException je) {
                resp = Response.error(new ParseError(je));
            }
            return resp;
        }
    }
}
