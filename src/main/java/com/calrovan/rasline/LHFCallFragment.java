/*
 * Offers one call area that starts a round of calls to random contacts, passing each choice to the
 * host activity as OnButtonClickedListener with AppConstants.CALL_FRAGMENT. A tap fills
 * userListNoDuplicates with every stored contact and takes one out at random. When a local
 * broadcast reports a TIMEOUT, DENIED, NO_ANSWER or FAILURE end cause, the receiver takes another
 * contact from the same pool. A round therefore offers each pool entry at most once and stops when
 * the pool is empty. An empty database shows a dialog instead.
 */
package com.calrovan.rasline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.JsonArrayRequest;
import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.AppConstants;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.interfaces.OnButtonClickedListener;
import com.calrovan.warmline.models.User;

import java.util.List;
import java.util.Random;

public class LHFCallFragment extends Fragment implements View.OnClickListener{
    private LinearLayout callLL;
    /**
     * Set in onAttach and used both by the click handler and by the broadcast receiver.
     */
    OnButtonClickedListener mCallBack;
    private Random randomGenerator;
    private DatabaseHandler db;
    private List<User> userList;
    /**
     * Null until the first click; it is refilled from the database on each click and loses one
     * entry per pick.
     */
    private List<User> userListNoDuplicates;
    private JsonArrayRequest contactsJsonArrayRequest;
    private String identifier;
    SharedPreferencesManager spm;
    private BroadcastReceiver receiver = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lhf_call,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        spm = new SharedPreferencesManager(getActivity());
        identifier = spm.getString(PreferenceTags.IDENTIFIER);
        db = new DatabaseHandler(getActivity());
        // userList is read only by getRandomUser.
        userList = db.getAllContacts();

        // The receiver is registered before the click listener, so call results can be handled as
        // soon as a round can start.
        receiveCallEndedCause();

        callLL = (LinearLayout)view.findViewById(R.id.callLL);
        callLL.setOnClickListener(this);
    }

    private void receiveCallEndedCause(){
        // A view created again replaces the receiver, so the one registered before goes first.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String endCause = intent.getStringExtra("endCause");
                Log.i("ENDCAUSE", String.valueOf(endCause));
                // Retries stop when the pool is empty or the call ends with any other cause. The
                // pool is null until this fragment's button starts a round.
                if ( (endCause.equals("TIMEOUT") || endCause.equals("DENIED") || endCause.equals("NO_ANSWER") || endCause.equals("FAILURE")) && userListNoDuplicates != null && userListNoDuplicates.size()>0 ) {
                    // Example: with three contacts, the click uses one and two failed calls use
                    // the other two; a later failure finds the pool empty and does nothing.
                    mCallBack.onButtonClicked(AppConstants.CALL_FRAGMENT, getRandomUserWithNoDuplicates());
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.calrovan.rasline.LHFCallFragment");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    /**
     * The receiver is removed only at destroy, not when the view goes away, so
     * receiveCallEndedCause removes the old one itself when a view is created again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private User getRandomUser(){
        User user;
        randomGenerator = new Random();
        // nextInt throws IllegalArgumentException when userList is empty.
        int index = randomGenerator.nextInt(userList.size());
        user = userList.get(index);
        return user;
    }

    /**
     * Returns null for an empty pool; both callers in this class check the size first, so they
     * always receive a contact.
     */
    private User getRandomUserWithNoDuplicates(){
        User user = null;
        randomGenerator = new Random();
        if (userListNoDuplicates.size()>0) {
            Log.i("ULNODUPLICATES", String.valueOf(userListNoDuplicates.size()));
            // Example: with four entries, nextInt(4) gives an index from 0 to 3 with equal chance.
            int index = randomGenerator.nextInt(userListNoDuplicates.size());
            user = userListNoDuplicates.get(index);
            // Calls remove(int), which removes by position and not by equality, so the chosen
            // entry cannot be picked again in this round.
            userListNoDuplicates.remove(index);
        }
        return user;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallBack = (OnButtonClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {
        Log.i("TAG","CLICKED");
        // Each click starts a new round with every contact, even if the previous round still had
        // entries left.
        userListNoDuplicates = db.getAllContacts();
        if (userListNoDuplicates.size()>0)
            mCallBack.onButtonClicked(AppConstants.CALL_FRAGMENT, getRandomUserWithNoDuplicates());
        else{
            // Shown only when the database has no contacts; it lets the user dismiss it with the
            // button or, since it is cancelable, with Back.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
            builder.setMessage("Currently no mentor are activated in this district.")
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }
}
