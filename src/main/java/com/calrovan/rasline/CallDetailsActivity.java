/*
 * Shows one contact's call history from the local database and lets the user call that contact.
 * The CallItem in the intent supplies the name, identifier and level, and the stored user level
 * decides whether the history is filtered by that level. Tapping the call row, when the network
 * flag is set, places a call through the Sinch service and opens CallScreenActivity with the call
 * id and both names. Otherwise a dialog says the call could not be placed.
 */
package com.calrovan.rasline;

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

import com.calrovan.rasline.adapters.CallsDetailAdapter;
import com.calrovan.rasline.helper.BaseActivity;
import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.models.CallItem;
import com.calrovan.rasline.receivers.NetworkChangeReceiver;
import com.sinch.android.rtc.calling.Call;

import java.util.Collections;
import java.util.List;

public class CallDetailsActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView nameTV;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout callLL;
    private SharedPreferencesManager spm;
    /**
     * The history list, loaded once in onCreate; it is not reloaded while the activity lives.
     */
    List<CallItem> callItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_details);

        setUpToolbar();

        initialiseAllViews();

        spm = new SharedPreferencesManager(getApplicationContext());

        // Declared final because the click listener below captures it to dial the same contact.
        final CallItem callItem = (CallItem) getIntent().getSerializableExtra("KEY_CALL_ITEM");

        nameTV.setText(callItem.getFullName());

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        // A stored level of exactly "Super Mentor" sees every call for this identifier. Any other
        // level sees only the calls that match the item's level.
        if (spm.getString(PreferenceTags.KEY_LEVEL).equals("Super Mentor")) {
             callItems = db.getCallsByIdentifier(callItem.getIdentifier());
        } else {
            callItems = db.getCallsByIdentifierAndLevel(callItem.getIdentifier(), callItem.getLevel());
        }

        // Reverses the list in place, so the adapter shows the rows in the opposite order to the
        // one the database returned; for example [a, b, c] becomes [c, b, a].
        Collections.reverse(callItems);

        CallsDetailAdapter adapter = new CallsDetailAdapter(getApplicationContext(), callItems);
        recyclerView.setAdapter(adapter);

        callLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the static flag kept by NetworkChangeReceiver is checked, and no call is
                // attempted while it is false.
                if(NetworkChangeReceiver.isConnected) {
                    SharedPreferencesManager spm = new SharedPreferencesManager(getApplicationContext());

                    // The caller's own name, read from preferences, and the contact's name are
                    // both passed on for the call screen.
                    String fullName = spm.getString(PreferenceTags.KEY_FULLNAME);
                    String receiverName = callItem.getFullName();

                    // CallScreenActivity finds the call again by this id through the same service,
                    // so the id is passed on, not the Call object. The four extra keys match the
                    // ones it reads.
                    Call call = getSinchServiceInterface().callUser(callItem.getIdentifier());
                    String callId = call.getCallId();
                    String receiverID = callItem.getIdentifier();
                    Intent callScreen = new Intent(getApplicationContext(), CallScreenActivity.class);
                    callScreen.putExtra("CALL_ID", callId);
                    callScreen.putExtra("RECEIVER_ID", receiverID);
                    callScreen.putExtra("KEY_FULL_NAME", fullName);
                    callScreen.putExtra("KEY_RECEIVER_FULL_NAME", receiverName);
                    startActivity(callScreen);
                } else {
                    // Cancelable, so the back key closes it as well as Ok.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CallDetailsActivity.this, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage("Couldn't place call. Make sure phone has internet connection and try again.")
                            .setCancelable(true)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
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
        nameTV = (TextView) findViewById(R.id.callDetailActivityNameTV);
        recyclerView = (RecyclerView) findViewById(R.id.callDetailActivityRV);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        callLL = (LinearLayout) findViewById(R.id.callDetailActivityCallLL);
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Call Info");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
