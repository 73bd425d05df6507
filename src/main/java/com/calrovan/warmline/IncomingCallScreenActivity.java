package com.calrovan.warmline;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrovan.warmline.helper.BaseActivity;
import com.calrovan.warmline.helper.ConstantMethods;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.models.User;
import com.calrovan.warmline.receivers.IncomingCallReceiver;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

import java.util.List;

/**
 * Ringing screen for the incoming call named by the CALLID extra. Answer opens CallScreenActivity,
 * Decline hangs up. The call is added to the calls list as incoming, missed if never answered.
 */
public class IncomingCallScreenActivity extends BaseActivity {

    static final String TAG = IncomingCallScreenActivity.class.getSimpleName();
    private String mCallId;
    private String callerIdentifier;
    private String callerName;
    private String callTime;
    private boolean callRecorded = false;
    private TextView remoteUserTV;
    private TextView callStateTV;
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call_screen);

        db = new DatabaseHandler(getApplicationContext());
        remoteUserTV = (TextView) findViewById(R.id.remoteUser);
        callStateTV = (TextView) findViewById(R.id.callState);

        Button answerButton = (Button) findViewById(R.id.answerButton);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerClicked();
            }
        });
        Button declineButton = (Button) findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                declineClicked();
            }
        });

        mCallId = getIntent().getStringExtra(IncomingCallReceiver.CALL_ID);
        // The time the call rang is the time shown in the calls list.
        callTime = ConstantMethods.getCurrentTime();
    }

    @Override
    protected void onServiceConnected() {
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.addCallListener(new SinchCallListener());
            // The remote user id is the caller's identifier; a caller missing from the contacts
            // table is shown by that id.
            callerIdentifier = call.getRemoteUserId();
            User user = getContact(callerIdentifier);
            callerName = user != null ? user.getFullName() : callerIdentifier;
            remoteUserTV.setText(callerName);
            callStateTV.setText(call.getState().toString());
        } else {
            Log.e(TAG, "Started with invalid callId, aborting.");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // User should answer or decline, not go back.
    }

    private void answerClicked() {
        Call call = getSinchServiceInterface() != null ? getSinchServiceInterface().getCall(mCallId) : null;
        if (call != null) {
            call.answer();
            recordCall(0);
            // No RECEIVER_ID: the caller posts the call record, not the callee.
            Intent callScreen = new Intent(this, CallScreenActivity.class);
            callScreen.putExtra("CALL_ID", mCallId);
            callScreen.putExtra("KEY_RECEIVER_FULL_NAME", callerName);
            startActivity(callScreen);
        }
        finish();
    }

    private void declineClicked() {
        Call call = getSinchServiceInterface() != null ? getSinchServiceInterface().getCall(mCallId) : null;
        if (call != null) {
            call.hangup();
        }
        // Recorded before the screen closes, so the calls list shown next already has it.
        recordCall(1);
        finish();
    }

    /**
     * Null when the identifier is not a number or no contact has it.
     */
    private User getContact(String identifier) {
        try {
            return db.getContactByID(Integer.parseInt(identifier));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Adds the call to the calls list once, as incoming (io flag 2), the same way
     * ContactsDetailsActivity adds an outgoing call. Only callers in the contacts table are added.
     */
    private void recordCall(int missedCall) {
        if (callRecorded) {
            return;
        }
        callRecorded = true;
        User user = getContact(callerIdentifier);
        if (user == null) {
            Log.i(TAG, "CALLER NOT IN CONTACTS, CALL NOT RECORDED");
            return;
        }
        db.setIOContactFlag(user, 2);
        db.setTimeInDB(user, callTime);
        db.setMissedCall(user, missedCall);
        db.addUserToCalls(getContact(callerIdentifier));
        Log.i(TAG, "INCOMING CALL RECORDED, MISSED " + missedCall);
    }

    private class SinchCallListener implements CallListener {

        @Override
        public void onCallEnded(Call call) {
            Log.i(TAG, "Call ended, cause: " + call.getDetails().getEndCause().toString());
            // An answered or declined call was already recorded when Answer or Decline was pressed,
            // so this only records a call that ended unanswered (cancelled or not answered in time).
            recordCall(1);
            finish();
        }

        @Override
        public void onCallEstablished(Call call) {
            Log.i(TAG, "Call established");
        }

        @Override
        public void onCallProgressing(Call call) {
            Log.i(TAG, "Call progressing");
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }
    }
}
