/*
 * Shows the stored calls as a list in reverse of the order the database returns them, and passes
 * taps from the list's adapter on to the host activity. It also listens for local broadcasts about
 * how a call ended. When the cause is "FAILURE", it hands the last tapped call item back to the
 * activity. onAttach binds the host to three listener interfaces, onViewCreated builds the helpers
 * and registers the receiver, and each onResume reloads the rows into a new adapter. The receiver
 * reads the item saved by a call icon tap, so a failure only reaches the activity after a tap.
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

import com.calrovan.warmline.adapters.CallsAdapter;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.interfaces.CallFragmentRecyclerViewCallbacks;
import com.calrovan.warmline.interfaces.OnBroadcastMessageReceiveListenerATP;
import com.calrovan.warmline.interfaces.OnCallIconClickedOnCallAdapterListener;
import com.calrovan.warmline.models.CallItem;

import java.util.Collections;
import java.util.List;

/**
 * The fragment sets itself as the adapter's listener for both interfaces and forwards each event
 * to the host activity when one is attached.
 */
public class CallsFragment extends Fragment implements OnCallIconClickedOnCallAdapterListener, CallFragmentRecyclerViewCallbacks {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CallsAdapter adapter;
    private List<CallItem> callItemList;
    private SharedPreferencesManager spm;
    private DatabaseHandler db;

    //callBack
    private OnCallIconClickedOnCallAdapterListener callbacks;
    private CallFragmentRecyclerViewCallbacks callFragmentRecyclerViewCallbacks;
    private CallItem callItem;
    private BroadcastReceiver receiver = null;
    private OnBroadcastMessageReceiveListenerATP broadcastCallBacks;

    @Nullable
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // With a null parent, the root element's layout_ attributes in fragment_calls are not
        // applied, because there is no container to resolve them against.
        View view = inflater.inflate(R.layout.fragment_calls, null);
        return view;
    }

    @Override
    public void onViewCreated ( View view, @Nullable Bundle savedInstanceState ) {
        // These helpers must exist before onResume, which runs after onViewCreated and reads both
        // of them.
        spm = new SharedPreferencesManager(getActivity());
        db = new DatabaseHandler(getActivity());
        //initialize Recyclerview
        recyclerView = (RecyclerView) view.findViewById(R.id.callsFragmentRV);

        layoutManager = new LinearLayoutManager(getActivity());
        //set layout Manager
        recyclerView.setLayoutManager(layoutManager);

        // Registration happens per created view, so a view created again gets a fresh receiver.
        receiveCallEndedCause();

    }

    private void receiveCallEndedCause () {
        // A view created again replaces the receiver, so the one registered before goes first.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive ( Context context, Intent intent ) {
                // The extra is compared case-sensitively, so only the exact text "FAILURE"
                // forwards the item.
                String endCause = intent.getStringExtra("endCause");
                Log.i("ENDCAUSE", String.valueOf(endCause));
                if (endCause.equals("FAILURE")) {
                    // Before any call icon tap there is no call item to hand back.
                    if (broadcastCallBacks != null && callItem != null) {
                        broadcastCallBacks.onBroadcastMessageReceive(callItem);
                    }
                }

            }
        };
        // Only in-process broadcasts with this exact action reach the receiver. It stays
        // registered until the view is created again or onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.calrovan.warmline.LHFCallFragment"));
    }


    @Override
    public void onResume () {
        super.onResume();
        // A stored level of exactly "Super Mentor" shows every call; any other level sees only
        // rows for level "LHF".
        if (spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor")) {
            callItemList = db.getAllCalls();
        } else {
            callItemList = db.getAllCallsByLevel("LHF");
        }

        // The reversal happens in place, so rows returned as A, B, C are shown as C, B, A.
        Collections.reverse(callItemList);

        // A new adapter on each resume makes rows added while the fragment was paused appear; both
        // listeners must be set again on it.
        adapter = new CallsAdapter(getActivity(), callItemList);
        recyclerView.setAdapter(adapter);
        adapter.setOnCallIconClickedOnCallAdapterListener(this);
        adapter.setCallFragmentRecyclerViewCallbacks(this);
    }

    @Override
    public void onAttach ( Context context ) {
        super.onAttach(context);
        // If the host lacks any of the three interfaces, the cast fails and is rethrown with a
        // fixed message, so attaching stops there.
        try {
            callbacks = (OnCallIconClickedOnCallAdapterListener) context;
            callFragmentRecyclerViewCallbacks = (CallFragmentRecyclerViewCallbacks) context;
            broadcastCallBacks = (OnBroadcastMessageReceiveListenerATP) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement RecyclerViewCallbacks.");
        }

    }


    @Override
    public void onDetach () {
        super.onDetach();
        // Clearing the host references makes the null checks in the forwarders drop events that
        // arrive after detach.
        callbacks = null;
        callFragmentRecyclerViewCallbacks = null;
        broadcastCallBacks = null;
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // This matches the registration in receiveCallEndedCause, so broadcasts stop reaching a
        // destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    //implement Call Adapter callbacks
    @Override
    public void onCallIconClickedOnCallAdapter ( CallItem callItem ) {
        // The tapped item is saved only while a host is attached, so the failure receiver can
        // return it later.
        if (callbacks != null) {
            this.callItem = callItem;
            callbacks.onCallIconClickedOnCallAdapter(callItem);

        }
    }

    //implement Call Fragment callback methods
    @Override
    public void onCallFragmentRecyclerViewItemSelected ( View view, int position, List<CallItem> callItemList ) {
        // The adapter's position and list are passed through unchanged, so the activity indexes
        // the same list the adapter shows.
        if (callFragmentRecyclerViewCallbacks != null) {
            callFragmentRecyclerViewCallbacks.onCallFragmentRecyclerViewItemSelected(view, position, callItemList);
        }

    }


}
