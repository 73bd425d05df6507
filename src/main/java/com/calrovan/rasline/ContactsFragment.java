/*
 * Lists contacts from the local DatabaseHandler in a RecyclerView and replaces the local table
 * with the server's list whenever a reload broadcast arrives. onViewCreated loads every contact
 * and registers the receiver. Each onResume and each successful response then rebuilds the list
 * with one rule: a saved level of "Super Mentor" shows all contacts, and any other level shows
 * only those at level "LHF". The receiver calls getNewData, which queues a Volley request and
 * rewrites the table in onResponse. Taps go from the adapter through selectItem to the host
 * activity held in callbacks, which lives from onAttach to onDetach.
 */
package com.calrovan.rasline;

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
import com.calrovan.rasline.helper.DatabaseHandler;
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

/**
 * Lists the locally stored contacts and reloads them from the server when a local broadcast with
 * action "com.calrovan.rasline.ContactFragment" arrives. Item taps are passed on to the host
 * activity.
 */
public class ContactsFragment extends Fragment implements RecyclerViewCallbacks{
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ContactsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private JsonArrayRequest contactsJsonArrayRequest;
    /**
     * Reassigned in onViewCreated, onResume and after each response, and each reassignment is
     * followed by a new adapter built on it.
     */
    private List<User> userList;
    private DatabaseHandler db;
    /**
     * Host activity cast in onAttach and set to null in onDetach, which is why selectItem checks
     * it before forwarding.
     */
    private RecyclerViewCallbacks callbacks;
    SharedPreferencesManager spm;
    /**
     * Read once per view and sent by getNewData as the identifier query parameter.
     */
    String identifier;
    /**
     * Created in onViewCreated and removed in onDestroyView, so each view has its own receiver.
     */
    private BroadcastReceiver receiver = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_contacts,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The unfiltered list shown here lasts only until onResume, which follows view creation
        // and applies the level filter.
        db = new DatabaseHandler(getActivity());
        userList = db.getAllContacts();
        Log.i("TAG",userList.toString());
        spm = new SharedPreferencesManager(getActivity());
        identifier = spm.getString(PreferenceTags.IDENTIFIER);

        progressBar = (ProgressBar)view.findViewById(R.id.contactsFragmentPB);
        recyclerView = (RecyclerView)view.findViewById(R.id.contactsFragmentRV);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ContactsAdapter(getActivity(),userList);
        recyclerView.setAdapter(adapter);
        // The adapter reports taps to this fragment's onRecyclerViewItemSelected, which forwards
        // them through selectItem.
        adapter.setCallbacks(this);

        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Defaults to true, so a broadcast without a "reload" extra still reloads; only an
                // explicit false skips the request.
                boolean reload = intent.getBooleanExtra("reload", true);
                if (reload)
                {
                    getNewData();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.calrovan.rasline.ContactFragment");
        // Uses the local broadcast manager, so only broadcasts sent inside this app's process
        // reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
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
        Log.i("LEVEL",spm.getString(PreferenceTags.KEY_LEVEL));
        // Example: a saved level of "Super Mentor" loads every contact; "LHF" or any other value
        // loads only contacts whose level is "LHF".
        if (spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor")){
            userList = db.getAllContacts();
        }
        else{
            userList = db.getContactsByLevel("LHF");
        }
        adapter = new ContactsAdapter(getActivity(),userList);
        recyclerView.setAdapter(adapter);
        // Gives the same tap routing as the fragment's own callback, since both call selectItem.
        adapter.setCallbacks(new RecyclerViewCallbacks() {
            @Override
            public void onRecyclerViewItemSelected(View view, int position, List<User> userList) {
                selectItem(view,position,userList);
            }
        });
    }

    private void getNewData(){
        // Example: identifier "abc" gives CONTACTS_URL + "?identifier=abc".
        String url = URLs.CONTACTS_URL + "?identifier=" + identifier;
        Log.i("URL",url);
        contactsJsonArrayRequest = new JsonArrayRequest(url,new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // The table is emptied before parsing, so if an element fails to parse, only the
                // contacts stored before it remain.
                db.deleteAllContacts();
                Log.d("RESPONSE", response.toString());
                try{
                    // Each element must have all five keys; getString throws JSONException on a
                    // missing key, which ends the loop and goes to the catch.
                    for(int i=0;i<response.length();i++){
                        JSONObject obj = (JSONObject)response.get(i);
                        User user = new User();
                        user.setJsonID(obj.getString(CONTACTS_JSON.JSON_ID));
                        user.setMobile(obj.getString(CONTACTS_JSON.MOBILE));
                        user.setIdentifier(obj.getString(CONTACTS_JSON.IDENTIFIER));
                        user.setFullName(obj.getString(CONTACTS_JSON.FULL_NAME));
                        user.setLevel(obj.getString(CONTACTS_JSON.LEVEL));

                        // Each contact is written to the database and also appended to the list
                        // the current adapter shows.
                        db.addContact(user);
                        userList.add(user);

                        recyclerView.setAdapter(adapter);
                    }

                    // After all inserts, the list is read back from the database with the same
                    // level rule as onResume, so the screen shows the filtered set rather than the
                    // raw response.
                    if (spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor")){
                        userList = db.getAllContacts();
                    }
                    else{
                        userList = db.getContactsByLevel("LHF");
                    }
                    adapter = new ContactsAdapter(getActivity(),userList);
                    recyclerView.setAdapter(adapter);
                    adapter.setCallbacks(new RecyclerViewCallbacks() {
                        @Override
                        public void onRecyclerViewItemSelected(View view, int position, List<User> userList) {
                            selectItem(view,position,userList);
                        }
                    });
                }
                catch(JSONException e){
                    e.printStackTrace();

                    // The user sees the exception message in a long toast, while the partly
                    // rebuilt table stays as it is.
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the table is cleared only in onResponse, so the
                // local contacts stay unchanged.
                Log.d("ERROR",error.toString());
            }

        });
        // Volley runs the request off the main thread and delivers onResponse or onErrorResponse
        // on the main thread.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(contactsJsonArrayRequest);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (RecyclerViewCallbacks) context;
        } catch (ClassCastException e) {
            // A host that does not implement the interface fails at attach time instead of at its
            // first tap.
            throw new ClassCastException("Activity must implement RecyclerViewCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onRecyclerViewItemSelected(View view, int position, List<User> userList) {
        selectItem(view, position,userList);
    }

    /**
     * Taps that arrive after onDetach are dropped because callbacks is null then.
     */
    private void selectItem(View view, int position, List<User> userList) {
        if (callbacks != null) {
            callbacks.onRecyclerViewItemSelected(view, position, userList);
        }
    }

    /**
     * A POST request with no body whose response is parsed into a JSONArray; as an inner class,
     * each instance keeps a reference to this fragment.
     */
    public class PostJsonArrayRequest extends JsonRequest<JSONArray> {

        public PostJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, null, listener, errorListener);
        }

        @Override
        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the body with the charset named in the response headers, or Volley's
                // default charset when they name none.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // Cache headers from the response decide how Volley caches the parsed array.
                return Response.success(new JSONArray(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Encoding errors and invalid JSON both become a ParseError delivered to the error
                // listener.
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }


}
