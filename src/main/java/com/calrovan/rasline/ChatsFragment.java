/*
 * Lists users from the local database whose messages have direction 1, and passes item selections
 * to the host activity. On each resume it loads all such users for the "Super Mentor" level, or
 * only "LHF" users otherwise, and binds them to a fresh adapter. It also holds a contacts request
 * that builds its URL from the identifier stored in preferences. That request appends parsed users
 * to the same list. It also holds a helper that picks one user from that list at random. The host
 * activity must implement both listener interfaces cast in onAttach.
 */
package com.calrovan.rasline;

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

public class ChatsFragment extends Fragment implements RecyclerViewCallbacks {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ChatsAdapter adapter;
    private List<User> userList;
    private DatabaseHandler db;
    /**
     * Passed unchanged to every ChatsAdapter built in onResume.
     */
    private int flag = 1;
    SharedPreferencesManager spm;
    private String identifier;
    private JsonArrayRequest contactsJsonArrayRequest;
    private User user;
    private Random randomGenerator ;
    private RecyclerViewCallbacks callbacks;
    OnLHFChatButtonClickedListener mCallBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        recyclerView = (RecyclerView) view.findViewById(R.id.contactsLHFFragmentRV);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        spm = new SharedPreferencesManager(getActivity());
        // Read once per view creation and later used as the identifier query parameter of the
        // contacts URL.
        identifier = spm.getString(PreferenceTags.IDENTIFIER);
        db = new DatabaseHandler(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();

        // Exact match on the level text; any other value uses the "LHF" filter.
        if(spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor"))
            userList = db.getMByMessageDirection(1);
        else
            userList = db.getMByMessageDirectionAndLevel(1,"LHF");
        Log.i("USERLIST",userList.toString());
        // A new adapter on each resume picks up messages stored while the fragment was paused.
        adapter = new ChatsAdapter(getActivity(),userList,flag);
        recyclerView.setAdapter(adapter);
        adapter.setCallbacks(this);
    }

    /**
     * The list must already be loaded by onResume and must not be empty: nextInt(0) throws
     * IllegalArgumentException. With 3 users, the index drawn is 0, 1 or 2.
     */
    private User getRandomUser() {
        randomGenerator = new Random();
        int index = randomGenerator.nextInt(userList.size());
        User user = userList.get(index);
        return user;
    }


    private void getNewData(){
        String url = URLs.CONTACTS_URL + "?identifier=" + identifier;
        Log.i("URL",url);
        contactsJsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.d("RESPONSE",response.toString());
                try {
                    // Parsing stops at the first bad element. For example, if the third object
                    // lacks the name key, the first two users stay added and a toast shows the
                    // error.
                    for(int i = 0; i<response.length(); i++){
                        JSONObject obj = (JSONObject) response.get(i);
                        User user = new User();
                        user.setMobile(obj.getString(CONTACTS_JSON.MOBILE));
                        user.setIdentifier(obj.getString(CONTACTS_JSON.IDENTIFIER));
                        user.setFullName(obj.getString(CONTACTS_JSON.FULL_NAME));
                        // Appends after the users loaded from the database in onResume, into the
                        // same list object the adapter was given.
                        userList.add(user);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                }
                Log.i("S","S");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server error the list is left as it was and only a log line is
                // written.
                Log.d("ERROR",error.toString());

            }
        });
        // Volley runs the request off the main thread and delivers onResponse on the main thread,
        // so touching the list and showing a toast there is done on the UI thread.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(contactsJsonArrayRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Both casts must succeed; if either fails, attachment aborts with a
            // ClassCastException carrying this message.
            mCallBack = (OnLHFChatButtonClickedListener) context;
            callbacks =  (RecyclerViewCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }

    }

    @Override
    public void onRecyclerViewItemSelected(View view, int position, List<User> userList) {
        // Forwards the selection with the adapter's own list and position unchanged.
        if(callbacks != null){
            callbacks.onRecyclerViewItemSelected(view,position,userList);
        }
    }
}
