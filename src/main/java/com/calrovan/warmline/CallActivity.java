/*
 * Places and receives one voice call at a time with the user passed in the launching intent, using
 * the SinchClient shared through GlobalState. The single button calls that user's identifier when
 * no call is held and hangs up otherwise. SinchCallClientListener takes over incoming calls, and
 * SinchCallListener shows progress in the status text and resets the button when the held call
 * ends. The call field is the shared state that decides what a tap does: a tap or an incoming call
 * sets it, and only onCallEnded clears it. GlobalState.sinchClient must be set before onCreate
 * runs, since it is used directly.
 */
package com.calrovan.warmline;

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

public class CallActivity extends AppCompatActivity implements View.OnClickListener {
    private SinchClient sinchClient;
    private SinchCallClientListener callClientListener = new SinchCallClientListener();
    private User user;
    /**
     * The call currently held; null means the next tap places a new call.
     */
    private Call call;
    private TextView callState;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("CallItem");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The user must arrive as a Serializable under KEY_USER, and its identifier is the callee
        // for every outgoing call.
        user = (User)getIntent().getSerializableExtra("KEY_USER");

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
        sinchClient = GlobalState.sinchClient;
        // This listener is added on every onCreate and removed in onDestroy, and it answers
        // incoming calls automatically.
        sinchClient.getCallClient().addCallClientListener(callClientListener);
        callState = (TextView) findViewById(R.id.callState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the same listener instance that onCreate added stops incoming calls from being
        // answered into a destroyed activity.
        sinchClient.getCallClient().removeCallClientListener(callClientListener);
    }

    @Override
    public void onClick(View view) {
        if (call == null) {
            // callUser returns the call at once, and its later states arrive through the
            // SinchCallListener attached next.
            call = sinchClient.getCallClient().callUser(user.getIdentifier());
            call.addCallListener(new SinchCallListener());
            button.setText("Hang Up");
        } else {
            // Hanging up leaves call set; onCallEnded clears it, so a second tap before that
            // callback hangs up the same call again.
            call.hangup();
        }
    }

    private class SinchCallClientListener implements CallClientListener {
        @Override
        public void onIncomingCall(CallClient callClient, Call incomingCall) {
            // An incoming call replaces whatever call is held, which is hung up, and is answered at
            // once.
            if (call != null) {
                call.hangup();
            }
            call = incomingCall;
            call.answer();
            call.addCallListener(new SinchCallListener());
            button.setText("Hang Up");
        }
    }

    private class SinchCallListener implements CallListener {

        @Override
        public void onCallProgressing(Call call) {
            callState.setText("ringing");
        }

        @Override
        public void onCallEstablished(Call call) {
            callState.setText("connected");
            // While connected, the hardware volume keys adjust the voice-call stream.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        @Override
        public void onCallEnded(Call call) {
            // A call replaced by an incoming one leaves the live call in place.
            if (call != CallActivity.this.call) {
                return;
            }
            // Clearing the field makes the next tap place a fresh call.
            CallActivity.this.call = null;
            button.setText("CallItem");
            callState.setText("");
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> list) {
        }
    }

}
