/*
 * Shows the calls saved in the local database as a list and passes list events on to the host
 * activity. Each time the fragment resumes, it reloads every call for the "Super Mentor" level, or
 * only "LHF" calls for any other level. It then reverses that list and builds a fresh adapter that
 * reports back to this fragment. When a call icon is tapped, the tapped item is stored and
 * forwarded to the activity. A local broadcast with end cause "FAILURE" later hands that same
 * stored item to the activity. The host activity must implement all three listener interfaces cast
 * in onAttach.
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

import com.calrovan.rasline.adapters.CallsAdapter;
import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.interfaces.CallFragmentRecyclerViewCallbacks;
import com.calrovan.warmline.interfaces.OnBroadcastMessageReceiveListenerATP;
import com.calrovan.warmline.interfaces.OnCallIconClickedOnCallAdapterListener;
import com.calrovan.warmline.models.CallItem;

import java.util.Collections;
import java.util.List;

public class CallsFragment extends Fragment implements OnCallIconClickedOnCallAdapterListener,CallFragmentRecyclerViewCallbacks{

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CallsAdapter adapter;
    private List<CallItem> callItemList;
    private DatabaseHandler db;
    private OnCallIconClickedOnCallAdapterListener callbacks;
    private SharedPreferencesManager spm;
    /**
     * Last call item whose icon was tapped while a host listener was attached; it stays null until
     * the first such tap.
     */
    private CallItem callItem;
    /**
     * Null until the first view is created; afterwards it holds the receiver that is currently
     * registered.
     */
    private BroadcastReceiver receiver = null;
    private CallFragmentRecyclerViewCallbacks callFragmentRecyclerViewCallbacks;
    private OnBroadcastMessageReceiveListenerATP broadcastCallBacks;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calls,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        spm = new SharedPreferencesManager(getActivity());
        db = new DatabaseHandler(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.callsFragmentRV);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Runs after the view exists because registration needs the activity context from
        // getActivity.
        receiveCallEndedCause();

    }

    private void receiveCallEndedCause() {
        // A view created again replaces the receiver, so the one registered before goes first.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String endCause  = intent.getStringExtra("endCause");
                Log.i("ENDCAUSE",String.valueOf(endCause));

                // Only the exact text "FAILURE" triggers the callback; any other end cause is only
                // logged.
                if(endCause.equals("FAILURE"))
                    // Before any call icon tap there is no call item to hand back.
                    if(broadcastCallBacks != null && callItem != null){
                        broadcastCallBacks.onBroadcastMessageReceive(callItem);
                    }
            }
        };
        // Registered once per view creation, replacing the last one, and removed in onDestroy. The
        // action string must match the one used by the sender.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.calrovan.rasline.LHFCallFragment"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matching is exact, so any other stored level falls through to the "LHF" filter.
        if(spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor"))
            callItemList = db.getAllCalls();
        else
            callItemList = db.getAllCallsByLevel("LHF");
        // Reverses in place the order the database returned, so rows are shown last to first.
        Collections.reverse(callItemList);
        // A new adapter is built on every resume, so calls stored while paused appear without a
        // manual refresh.
        adapter = new CallsAdapter(getActivity(),callItemList);
        recyclerView.setAdapter(adapter);
        // Taps come back to this fragment first, which records the item before forwarding it.
        adapter.setOnCallIconClickedOnCallAdapterListener(this);
        adapter.setCallFragmentRecyclerViewCallbacks(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Any one failing cast aborts attachment with a ClassCastException whose message
            // replaces the original one.
            callbacks = (OnCallIconClickedOnCallAdapterListener) context;
            callFragmentRecyclerViewCallbacks = (CallFragmentRecyclerViewCallbacks) context;
            broadcastCallBacks = (OnBroadcastMessageReceiveListenerATP)  context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement RecyclerViewCallbacks.");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null checks in the forwarding methods and the receiver rely on these being cleared.
        callbacks = null;
        callFragmentRecyclerViewCallbacks = null;
        broadcastCallBacks = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registration in receiveCallEndedCause, so the receiver lives until the
        // fragment is destroyed, not just its view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onCallIconClickedOnCallAdapter(CallItem callItem) {

        if(callbacks != null){
            // The item is stored only when it is actually forwarded, so a later failure broadcast
            // reports the call the activity was asked to start.
            this.callItem = callItem;
            callbacks.onCallIconClickedOnCallAdapter(callItem);
        }
    }


    @Override
    public void onCallFragmentRecyclerViewItemSelected(View view, int position, List<CallItem> callItemList) {
        if(callFragmentRecyclerViewCallbacks != null){
            // Passes the adapter's own list and position through unchanged.
            callFragmentRecyclerViewCallbacks.onCallFragmentRecyclerViewItemSelected(view, position,callItemList);
        }
    }
}
