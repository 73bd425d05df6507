/*
 * Shows the call history with one contact and lets the user call that contact again. onCreate
 * reads the CallItem passed under KEY_CALL_ITEM, loads that contact's call records from
 * DatabaseHandler and lists them in a RecyclerView in the reverse of the order the database
 * returns. A user whose stored level is "Super Mentor" sees calls at every level, and any other
 * user sees only calls at the item's level. Tapping the call row while NetworkChangeReceiver
 * reports a connection starts the call through the service interface from BaseActivity and hands
 * its id and both names to CallScreenActivity. Without a connection, a dismissable dialog explains
 * that the call could not be placed.
 */
package com.calrovan.warmline;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovan.warmline.adapters.CallsDetailAdapter;
import com.calrovan.warmline.helper.BaseActivity;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.models.CallItem;
import com.calrovan.warmline.receivers.NetworkChangeReceiver;
import com.sinch.android.rtc.calling.Call;

import java.util.Collections;
import java.util.List;

public class CallDetailsActivity extends BaseActivity {

    private TextView nameTV;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Records shown in the list, held in the reverse of database order.
     */
    List<CallItem> callItems;
    private LinearLayout callLL;
    private Toolbar toolbar;
    private SharedPreferencesManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_details);

        // Both setup helpers must run before the views they assign are used below.
        setUpToolbar();
        initialiseAllViews();
        spm = new SharedPreferencesManager(getApplicationContext());


        // The intent must carry a CallItem under KEY_CALL_ITEM. Its identifier selects the records
        // and the callee, and its level filters the records.
        final CallItem callItem = (CallItem)getIntent().getSerializableExtra("KEY_CALL_ITEM");
        nameTV.setText(callItem.getFullName());
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        // equals is called on the stored level, so it must not be null. Only the exact string
        // "Super Mentor" takes the unfiltered query.
        if (spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor")){
            callItems = db.getCallsByIdentifier(callItem.getIdentifier());
        } else {
            callItems = db.getCallsByIdentifierAndLevel(callItem.getIdentifier(), callItem.getLevel());
        }
        // The list is reversed in place before the adapter receives it, so database rows A, B, C
        // display as C, B, A.
        Collections.reverse(callItems);
        CallsDetailAdapter adapter = new CallsDetailAdapter(getApplicationContext(), callItems);
        recyclerView.setAdapter(adapter);


        callLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isConnected is a static flag read at tap time, so the outcome follows the last
                // network change the receiver recorded.
                if (NetworkChangeReceiver.isConnected){
                    // This local manager shadows the field. It reads the caller's own full name
                    // for the call screen.
                    SharedPreferencesManager spm = new SharedPreferencesManager(getApplicationContext());
                    String fullName = spm.getString(PreferenceTags.KEY_FULLNAME);
                    String receiverName = callItem.getFullName();
                    // The call is started here, before the call screen opens, and
                    // CallScreenActivity looks it up again by its id.
                    Call call = getSinchServiceInterface().callUser(callItem.getIdentifier());
                    String callId = call.getCallId();
                    String receiverID = callItem.getIdentifier();
                    // These extra keys must match the ones CallScreenActivity reads in onCreate.
                    // RECEIVER_ID is what makes that screen post a call record when the call ends.
                    Intent callScreen = new Intent(getApplicationContext(), CallScreenActivity.class);
                    callScreen.putExtra("CALL_ID", callId);
                    callScreen.putExtra("RECEIVER_ID", receiverID);
                    callScreen.putExtra("KEY_FULL_NAME", fullName);
                    callScreen.putExtra("KEY_RECEIVER_FULL_NAME", receiverName);
                    startActivity(callScreen);
                }
                else {
                    // The dialog is built on the activity, not the application context, because a
                    // dialog needs an activity window to attach to.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CallDetailsActivity.this, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage("Couldn't place call. Make sure phone has internet connection and try again.")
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
        });
    }

    private void initialiseAllViews() {
        nameTV = (TextView)findViewById(R.id.callDetailActivityNameTV);
        recyclerView = (RecyclerView)findViewById(R.id.callDetailActivityRV);
        // The default LinearLayoutManager stacks the records vertically.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        callLL = (LinearLayout)findViewById(R.id.callDetailActivityCallLL);
    }


    private void setUpToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Call Info");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen and returns to whichever one started it.
            // The super call still runs afterwards.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
