/*
 * Lists stored contacts whose messages have direction 1, limited to level "LHF" unless the stored
 * level is "Super Mentor", and forwards list taps to the host activity. onViewCreated sets up the
 * list, the preference helper, the saved identifier and the database. Each onResume rebuilds the
 * user list and its adapter. A helper picks a random user from that list. Another helper fetches
 * contacts over Volley, using the identifier as a query parameter, and appends the parsed users to
 * the same list. onAttach requires the host to implement two interfaces.
 */
package com.calrovan.warmline;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calrovan.warmline.adapters.ChatsAdapter;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.interfaces.OnLHFChatButtonClickedListener;
import com.calrovan.warmline.interfaces.RecyclerViewCallbacks;
import com.calrovan.warmline.jsonTags.CONTACTS_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.User;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item taps come back from ChatsAdapter through onRecyclerViewItemSelected and are relayed to the
 * activity.
 */
public class ChatsFragment extends Fragment implements RecyclerViewCallbacks {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ChatsAdapter adapter;
    private List<User> userList;

    private JsonArrayRequest contactsJsonArrayRequest;
    private DatabaseHandler db;

    //miscellaneous
    private User user;
    private String identifier;
    SharedPreferencesManager spm;

    //callbacks
    OnLHFChatButtonClickedListener mCallBack;
    private RecyclerViewCallbacks callbacks;


    private Random randomGenerator;

    /**
     * This value is handed unchanged to every ChatsAdapter this fragment creates.
     */
    private int flag = 1;

    @Nullable
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Passing the container with false lets the root's layout params resolve against it, while
        // the fragment manager does the attaching.
        return inflater.inflate(R.layout.fragment_chats, container, false);

    }

    @Override
    public void onViewCreated ( View view, @Nullable Bundle savedInstanceState ) {

        //initialize Recyclerview
        recyclerView = (RecyclerView) view.findViewById(R.id.contactsLHFFragmentRV);

        layoutManager = new LinearLayoutManager(getActivity());
        //set layout Manager
        recyclerView.setLayoutManager(layoutManager);

        spm = new SharedPreferencesManager(getActivity());
        // The identifier is read once per created view, and getNewData later sends it as the query
        // value.
        identifier = spm.getString(PreferenceTags.IDENTIFIER);
        db = new DatabaseHandler(getActivity());


    }

    @Override
    public void onResume () {
        super.onResume();

        // The database query is chosen by the stored level, and both results are assigned to
        // userList.
        if (spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor")) {
            userList = db.getMByMessageDirection(1);
        } else {
            userList = db.getMByMessageDirectionAndLevel(1, "LHF");
        }
        // This logs the whole list on each resume, so it grows with the number of contacts.
        Log.i("USERLIST", userList.toString());

        //adapter
        adapter = new ChatsAdapter(getActivity(), userList, flag);

        //set adapter
        recyclerView.setAdapter(adapter);

        //set implement interface
        adapter.setCallbacks(this);
    }

    private User getRandomUser () {
        //get A random User
        randomGenerator = new Random();
        // nextInt(size) returns 0 to size-1, so a list of 3 gives index 0, 1 or 2. An empty list
        // makes nextInt throw IllegalArgumentException, so callers need a non-empty list loaded by
        // onResume.
        int index = randomGenerator.nextInt(userList.size());
        User user = userList.get(index);
        return user;
    }

    private void getNewData () {
        // For an identifier abc, the request goes to CONTACTS_URL followed by ?identifier=abc.
        String url = URLs.CONTACTS_URL + "?identifier=" + identifier;
        Log.i("URL", url);
        // Volley delivers both listeners on the main thread, so they may touch userList and show
        // toasts directly.
        contactsJsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse ( JSONArray response ) {
                        Log.d("RESPONSE", response.toString());
                        // The first malformed element ends the loop. Users parsed before it stay
                        // in userList, and the error text is shown in a toast.
                        try {

                            //looping through json objects
                            for (int i = 0; i < response.length(); i++) {
                                //parse json
                                JSONObject obj = (JSONObject) response.get(i);
                                User user = new User();

                                // getString throws JSONException when a key is missing, which
                                // sends control to the catch below.
                                user.setMobile(obj.getString(CONTACTS_JSON.MOBILE));
                                user.setIdentifier(obj.getString(CONTACTS_JSON.IDENTIFIER));
                                user.setFullName(obj.getString(CONTACTS_JSON.FULL_NAME));
                                userList.add(user);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Error: "
                                    + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        Log.i("S", "S");

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse ( VolleyError error ) {
                // A failed request is only logged, and userList stays as it was.
                Log.d("ERROR", error.toString());

            }
        });
        // Adding request to volley request queue
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(contactsJsonArrayRequest);

    }

    @Override
    public void onAttach ( Context context ) {
        super.onAttach(context);
        try {
            // Both casts must succeed; if either interface is missing, attaching fails with the
            // rethrown exception.
            mCallBack = (OnLHFChatButtonClickedListener) context;
            callbacks = (RecyclerViewCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }

    }


    @Override
    public void onRecyclerViewItemSelected ( View view, int position, List<User> userList ) {
        // The tap is forwarded only when a host is attached; otherwise it is dropped.
        if (callbacks != null) {
            callbacks.onRecyclerViewItemSelected(view, position, userList);
        }

    }
}
