/*
 * Lists the users stored with message direction 1 as chats and rebuilds the ChatsAdapter from
 * DatabaseHandler on each resume. A tap on the start-chat area passes all contacts to the host's
 * OnLHFChatButtonClickedListener, and item taps are forwarded to the host's RecyclerViewCallbacks;
 * onAttach requires the host to implement both. onViewCreated registers two receivers and
 * onDestroyView unregisters them. One, registered on the activity, appends a broadcast User to the
 * list. The other, a local broadcast receiver, downloads the contacts table again from the server.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calrovan.rasline.adapters.ChatsAdapter;
import com.calrovan.rasline.helper.DatabaseHandler;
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

public class LHFChatFragment extends Fragment implements RecyclerViewCallbacks {
    OnLHFChatButtonClickedListener mCallBack;
    private User user;
    private JsonArrayRequest contactsJsonArrayRequest;

    private RecyclerViewCallbacks callbacks;
    private String identifier;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ChatsAdapter adapter;

    SharedPreferencesManager spm;

    private Random randomGenerator;
    private LinearLayout startChatLL;
    private DatabaseHandler db;
    private List<User> userList;

    private int flag = 1;

    private BroadcastReceiver receiver = null;
    private EventReceiver eventReceiver;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lhf_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        eventReceiver = new EventReceiver();
        // Registered on the activity rather than through LocalBroadcastManager, unlike the
        // receiver below; onDestroyView unregisters both.
        getActivity().registerReceiver(eventReceiver, new IntentFilter("com.calrovan.rasline.receivers.EVENT_RECEIVER"));

        startChatLL = (LinearLayout) view.findViewById(R.id.startChatLL);
        recyclerView = (RecyclerView) view.findViewById(R.id.contactsLHFFragmentRV);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        spm = new SharedPreferencesManager(getActivity());
        identifier = spm.getString(PreferenceTags.IDENTIFIER);

        db = new DatabaseHandler(getActivity());

        startChatLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands every stored contact to the host, which decides what starting a chat does.
                mCallBack.onLHFChatbuttonClicked(db.getAllContactsAsArrayList());
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing reload extra counts as true, so only an explicit false skips the
                // download.
                Boolean success = intent.getBooleanExtra("reload", true);
                if (success) {
                    getNewData();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.calrovan.rasline.ContactFragment"));
    }

    private void getNewData() {
        // The identifier is appended to the query string as is, without URL encoding.
        String url = URLs.CONTACTS_URL + "?identifier=" + identifier;
        Log.i("URL", url);
        contactsJsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The contacts table is cleared before parsing, so a JSONException partway through
                // leaves only the contacts added before the bad entry.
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

                        db.addContact(user);
                    }
                    // userList then holds all contacts, but the adapter is not rebuilt here;
                    // onResume replaces both from the direction-1 query.
                    userList = db.getAllContacts();
                    Log.i("USER_LIST", userList.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A fragment detached meanwhile has no activity to show the toast in.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Error: " + e.getMessage() + "dsadsadsad", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the stored contacts are left as they were.
                Log.d("ERROR", error.toString());
            }
        });
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(contactsJsonArrayRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Direction 1 is the value the chat screen writes when its check in DatabaseHandler
        // passes, so those users are listed here; flag 1 goes to ChatsAdapter unchanged.
        userList = db.getMByMessageDirection(1);
        Log.i("USERLIST", userList.toString());
        adapter = new ChatsAdapter(getActivity(), userList, flag);
        recyclerView.setAdapter(adapter);
        // Item taps come back to onRecyclerViewItemSelected below, which passes them to the host.
        adapter.setCallbacks(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the two registrations in onViewCreated; the fragment still has its activity
        // at this point.
        getActivity().unregisterReceiver(eventReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed; otherwise a ClassCastException naming the context is thrown
            // and the fragment cannot attach.
            mCallBack = (OnLHFChatButtonClickedListener) context;
            callbacks = (RecyclerViewCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onRecyclerViewItemSelected(View v, int position, List<User> usersList) {
        // callbacks is null only if onAttach has not run.
        if (callbacks != null) {
            callbacks.onRecyclerViewItemSelected(v, position, usersList);
        }
    }

    /**
     * Expects a serialized User under "KEY_USER". The adapter exists only after onResume has run.
     */
    public class EventReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            User user = (User) intent.getSerializableExtra("KEY_USER");
            // Appends to the adapter built in the last onResume; the user is not written to the
            // database here.
            adapter.addUser(user);
        }
    }
}
