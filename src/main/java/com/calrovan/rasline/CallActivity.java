/*
 * Shows a screen that calls one user and answers incoming calls on a shared Sinch client. onCreate
 * takes the client from GlobalState and registers a client listener, which onDestroy removes. The
 * button places a call when none is tracked and hangs up otherwise. Each tracked call gets a
 * SinchCallListener that updates the state text and volume stream, and clears the field when that
 * call ends.
 */
package com.calrovan.rasline;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrovan.warmline.helper.GlobalState;
import com.calrovan.warmline.models.User;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallListener;

import java.util.List;

public class CallActivity extends AppCompatActivity  implements View.OnClickListener {
    /**
     * The one call this screen tracks, or null. onClick or onIncomingCall sets it, and only
     * onCallEnded for the same call clears it.
     */
    private Call call;
    private Button button;
    private SinchClient sinchClient;
    /**
     * Kept in a field so onDestroy removes the same instance that onCreate added.
     */
    private SinchCallClientListener callClientListener = new SinchCallClientListener();
    private User user;
    private TextView callState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("CallItem");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The callee passed in under KEY_USER; onClick dials its identifier.
        user = (User)getIntent().getSerializableExtra("KEY_USER");
        button = (Button) findViewById(R.id.button);

        button.setOnClickListener(this);

        // Taken from a static field rather than created here, so it must already be set before
        // this screen opens, because the next line uses it.
        sinchClient = GlobalState.sinchClient;
        // Incoming calls on the shared client are delivered to this activity's listener, which
        // answers them, until onDestroy removes it.
        sinchClient.getCallClient().addCallClientListener(callClientListener);

        callState = (TextView) findViewById(R.id.callState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sinchClient.getCallClient().removeCallClientListener(callClientListener);
    }

    @Override
    public void onClick(View v) {
        if (call == null) {
                    // A call is placed only when none is tracked, to the user the screen was
                    // opened with.
                    call = sinchClient.getCallClient().callUser(user.getIdentifier());
                    call.addCallListener(new SinchCallListener());
                    button.setText("Hang Up");
        } else {
                      // Hanging up leaves call set. It returns to null, and the button text
                      // resets, only when onCallEnded fires for this call.
                      call.hangup();
        }
     }

        private class SinchCallListener implements CallListener {

        @Override
        public void onCallEnded(Call endedCall) {
                // A call replaced by an incoming one leaves the live call in place.
                if (endedCall != call) {
                    return;
                }
                call = null;
                button.setText("CallItem");
                callState.setText("");
                // Volume keys go back to the default stream, undoing the voice-call stream set
                // when the call connected.
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        }

        @Override
        public void onCallEstablished(Call establishedCall) {
                callState.setText("connected");
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        @Override
            public void onCallProgressing(Call progressingCall) {
                callState.setText("ringing");
           }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {

            }
        }

        private class SinchCallClientListener implements CallClientListener {

        @Override
        public void onIncomingCall(CallClient callClient, Call incomingCall) {
                // Incoming calls are answered at once and replace whatever call was being tracked,
                // which is hung up.
                if (call != null) {
                    call.hangup();
                }
                call = incomingCall;
                call.answer();
                // Each tracked call gets its own listener, so ending it resets the screen the same
                // way as an outgoing call.
                call.addCallListener(new SinchCallListener());
                button.setText("Hang Up");
            }
        }

}
