/*
 * Picks contacts at random from the local database for the host activity to call, and retries with
 * another contact after certain failed calls. A click on callLL reloads all contacts into
 * userListNoDuplicates and passes one of them to the host. Each pick removes that contact, so a
 * round tries each contact at most once. A local broadcast carrying the call's end cause drives
 * the retries. The host must implement OnButtonClickedListener, and onViewCreated must run before
 * a click so that db exists.
 */
package com.calrovan.warmline;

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
import com.calrovan.warmline.helper.AppConstants;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.interfaces.OnButtonClickedListener;
import com.calrovan.warmline.models.User;

import java.util.List;
import java.util.Random;

/**
 * A click picks a random contact and hands it to the host with onButtonClicked(CALL_FRAGMENT,
 * user). If the call then ends with one of four failure causes, another contact not yet tried in
 * this round is offered.
 */
public class LHFCallFragment extends Fragment implements View.OnClickListener {

    private JsonArrayRequest contactsJsonArrayRequest;

    private LinearLayout callLL;

    private List<User> userList;
    /**
     * Untried contacts of the current round; null until the first click and refilled on each
     * click.
     */
    private List<User> userListNoDuplicates;
    private Random randomGenerator;

    private DatabaseHandler db;
    private String identifier;

    SharedPreferencesManager spm;

    /**
     * Host cast in onAttach; both onClick and the receiver call it.
     */
    OnButtonClickedListener mCallBack;

    private BroadcastReceiver receiver = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lhf_call, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        spm = new SharedPreferencesManager(getActivity());

        identifier = spm.getString(PreferenceTags.IDENTIFIER);

        db = new DatabaseHandler(getActivity());
        // Loaded once per view; only getRandomUser reads this list.
        userList = db.getAllContacts();

        receiveCallEndedCause();

        callLL = (LinearLayout) view.findViewById(R.id.callLL);
        callLL.setOnClickListener(this);
    }

    private void receiveCallEndedCause() {
        // A view created again replaces the receiver, so the one registered before goes first.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String endCause = intent.getStringExtra("endCause");

                Log.i("ENDCAUSE", String.valueOf(endCause));

                // Only these four end causes retry, and only while untried contacts remain. Any
                // other cause ends the round, and so does a call no click of this fragment placed.
                if((endCause.equals("TIMEOUT") || endCause.equals("DENIED") || endCause.equals("NO_ANSWER")
                        || endCause.equals("FAILURE")) && userListNoDuplicates != null && userListNoDuplicates.size() > 0) {
                    mCallBack.onButtonClicked(AppConstants.CALL_FRAGMENT, getRandomUserWithNoDuplicates());
                }
            }
        };

        // Receives only broadcasts sent within this process on this fragment's action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("com.calrovan.warmline.LHFCallFragment"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered in onDestroy rather than onDestroyView, so the receiver stays registered
        // until the fragment is destroyed or a new view replaces it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private User getRandomUser() {
        randomGenerator = new Random();
        // Picks uniformly from userList and allows repeats; nextInt throws
        // IllegalArgumentException if the list is empty.
        int randomInt = randomGenerator.nextInt(userList.size());

        User user = userList.get(randomInt);

        return user;
    }

    private User getRandomUserWithNoDuplicates() {
        randomGenerator = new Random();
        int randomInt;
        User user = null;

        if(userListNoDuplicates.size() > 0) {
            Log.i("ULNODUPLICATES", String.valueOf(userListNoDuplicates.size()));
            // For example, with 3 untried contacts nextInt(3) yields 0 to 2, say 1. That contact
            // is returned and removed, leaving 2. After three picks the list is empty and null is
            // returned.
            randomInt = randomGenerator.nextInt(userListNoDuplicates.size());

            user = userListNoDuplicates.get(randomInt);

            userListNoDuplicates.remove(randomInt);
        }
        return user;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement OnButtonClickedListener fails the attach with a
            // ClassCastException.
            mCallBack = (OnButtonClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {
        Log.i("TAG", "CLICKED");

        // Reloading here starts a fresh round, so contacts tried in the previous round become
        // eligible again.
        userListNoDuplicates = db.getAllContacts();

        if(userListNoDuplicates.size() > 0) {
            mCallBack.onButtonClicked(AppConstants.CALL_FRAGMENT, getRandomUserWithNoDuplicates());
        }else {
            // With no contacts, a cancelable dialog is shown instead and the host is not called.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setMessage("Currently no mentor are activated in this district.");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
