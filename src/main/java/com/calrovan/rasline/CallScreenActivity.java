/*
 * Runs the in-call screen for one Sinch call, found by the id in the intent once the service
 * connects. A SinchCallListener attached to that call drives the screen. It plays a progress tone
 * while ringing and starts a Timer that refreshes the duration every 500 ms once connected. On end
 * it broadcasts the end cause locally, hands a Record of start, establish and end timings to
 * WebRecordService, then hangs up and finishes. The audio manager stays in call mode from onCreate
 * to onDestroy, apart from the speaker toggle. Push requests from Sinch are posted to a server
 * with Volley.
 */
package com.calrovan.rasline;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calrovan.rasline.helper.BaseActivity;
import com.calrovan.warmline.helper.ConstantMethods;
import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.jsonTags.GCM_MESSAGING_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.media.AudioPlayer;
import com.calrovan.warmline.models.Record;
import com.calrovan.warmline.services.WebRecordService;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallDetails;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CallScreenActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = CallScreenActivity.class.getSimpleName();

    private AudioPlayer mAudioPlayer;
    private Timer mTimer;
    private UpdateCallDurationTask mDurationTask;


    private TextView mCallDuration;
    private TextView mCallState;
    private TextView mCallerName;

    /**
     * When the shown duration counts from. onCreate sets it, and it is reset when the call
     * connects, so the display starts at 00:00 then. updateCallDuration shows nothing while it is
     * 0.
     */
    private long mCallStart = 0;
    private String mCallId;
    private String receiverIdentifier;

    //managing speakers
    private AudioManager audioManager;
    private boolean isLoudSpeakerEnabled = false;
    private ImageButton mImageButton;


    //for posting data to the server
    private long establishTime, et, st, estTime, progressTime; // et - end time,, st - start time
    /**
     * startTime and endTime are formatted times for the record. The long fields on the line above
     * hold System.currentTimeMillis values: st when the call is found in onServiceConnected,
     * establishTime when it connects (or at the end if it never does), and et when it ends.
     * estTime and progressTime are differences computed in postDataToServer.
     */
    private  String startTime, endTime, terminationCause, error, callerIdentifier;
    private SharedPreferencesManager spm;
    private DatabaseHandler db;
    private  CoordinatorLayout coordinatorLayout;
    /**
     * Set true on connect. It tells onResume whether to restart the duration timer, and tells
     * onCallEnded whether to fill in establishTime.
     */
    private boolean callEstablished;
    private String fullName, receiverFullName;

    //Local Broadcast
    private LocalBroadcastManager broadcaster;
    /**
     * One intent reused for the end-of-call broadcast; onCallEnded adds the end cause under
     * "endCause".
     */
    private Intent broadcastIntent = new Intent("com.calrovan.rasline.LHFCallFragment");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_screen);

        callEstablished = false;

        //Local Broadcast created
        broadcaster = LocalBroadcastManager.getInstance(this);

        //initialising some fields
        spm = new SharedPreferencesManager(this);
        db = new DatabaseHandler(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        mAudioPlayer = new AudioPlayer(this);
        mCallDuration = (TextView) findViewById(R.id.callDuration);
        mCallerName = (TextView) findViewById(R.id.remoteUser);
        mCallState = (TextView) findViewById(R.id.callState);
        LinearLayout endCallLL = (LinearLayout) findViewById(R.id.hangupLinearLayout);
        endCallLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall();
            }
        });

        // Replaced by onCallEstablished, which is also when the timer first runs.
        mCallStart = System.currentTimeMillis();

        // Extras under the same keys that CallDetailsActivity puts. The id becomes a Call only in
        // onServiceConnected.
        mCallId = getIntent().getStringExtra("CALL_ID");
        receiverIdentifier = getIntent().getStringExtra("RECEIVER_ID");

        fullName = getIntent().getStringExtra("KEY_FULL_NAME");
        receiverFullName = getIntent().getStringExtra("KEY_RECEIVER_FULL_NAME");

        //switching audio to in-call mode
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Stays in call mode until the speaker toggle or onDestroy switches it to MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    @Override
    public void onServiceConnected() {
        Log.i(TAG, "SErvice connected");
        // The call is looked up here rather than in onCreate. An unknown id closes the screen
        // without attaching a listener.
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            // st and startTime mark when the call was found, and the establish time is measured
            // from this point.
            st = System.currentTimeMillis();
            startTime = ConstantMethods.getCurrentTime();
            Log.i(TAG, "service is no null");
            call.addCallListener(new SinchCallListener());
            mCallerName.setText(receiverFullName);
            mCallState.setText(call.getState().toString());
            // The speaker button responds only when a call was found.
            mImageButton = (ImageButton) findViewById(R.id.speaker);
            mImageButton.setOnClickListener(this);
        } else {
            Log.e(TAG, "Started with invalid callId, aborting.");
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops duration updates while the screen is hidden. onResume always runs before onPause
        // and creates the task, so it is never null here.
        mDurationTask.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer and task are created on every resume, because the previous task was
        // cancelled in onPause. The previous Timer is cancelled so its thread ends, and an
        // established call gets its duration updates again.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mDurationTask = new UpdateCallDurationTask();
        if (callEstablished) {
            mTimer.schedule(mDurationTask, 0, 500);
        }
        // The speaker is turned off only while the user has not enabled it.
        if(!isLoudSpeakerEnabled && audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer's thread so that no update runs after the screen is gone.
        mTimer.cancel();
        // The speakerphone is switched on if it is off, and the mode is set back to MODE_NORMAL,
        // whatever the toggle state was.
        if(!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onBackPressed() {
        // User should exit activity by ending call, not by going back.
    }

    private void endCall() {
        // Used both by the hang-up control and at the end of onCallEnded. The call is hung up if
        // the service still knows the id, and the screen finishes either way.
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.hangup();
        }
        finish();
    }

    private String formatTimespan(long timespan) {
        // Integer division drops the milliseconds, and minutes are not capped: 125000 ms gives 125
        // s, shown as "02:05", and 3725000 ms gives 3725 s, shown as "62:05".
        long totalSeconds = timespan / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private void updateCallDuration() {
        // Shows the time elapsed since mCallStart. A zero start means none is set, and nothing is
        // shown.
        if (mCallStart > 0) {
            mCallDuration.setText(formatTimespan(System.currentTimeMillis() - mCallStart));
        }
    }

    private class UpdateCallDurationTask extends TimerTask {

        @Override
        public void run() {
            // The Timer runs on its own thread, so the view update is posted to the UI thread.
            CallScreenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }

    private class SinchCallListener implements CallListener {

        @Override
        public void onCallEnded(Call call) {

            endTime = ConstantMethods.getCurrentTime();
            et = System.currentTimeMillis();

            //initialising establish time if callEstablished == false
            if (!callEstablished) {
                // A call that never connected gets establishTime equal to et. Its progress time is
                // then 0, and its establish time spans from lookup to end.
                establishTime = et;
            }

            CallEndCause cause = call.getDetails().getEndCause();
            Log.d(TAG, "CallItem ended. Reason: " + cause.toString());

            //broadcasting the endcause to the LHFCallFragment class
            broadcastIntent.putExtra("endCause", cause.toString());
            // The broadcast goes out before the record is posted and before the screen finishes.
            broadcaster.sendBroadcast(broadcastIntent);

            mAudioPlayer.stopProgressTone();
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            String endMsg = "CallItem ended: " + call.getDetails().toString();
            Log.i(TAG, endMsg);

            //the call record is only posted when the receiver is known
            if(receiverIdentifier != null){
                postDataToServer(call);
            }

            Log.i(TAG, "TIMER STOPPED");
            // The timer is cancelled before endCall finishes the screen.
            mTimer.cancel();
            endCall();
        }

        @Override
        public void onCallEstablished(Call call) {
            Log.d(TAG, "CallItem established");
            callEstablished = true;

            // establishTime and mCallStart both take this moment: one for the record, one for the
            // duration on screen.
            establishTime =  System.currentTimeMillis();
            mAudioPlayer.stopProgressTone();
            mCallState.setText(call.getState().toString());
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            mCallStart = System.currentTimeMillis();
            Log.i(TAG, "TIMER STARTED");

            // Updates the display every 500 ms, starting immediately. Scheduling a task that was
            // already scheduled or cancelled throws IllegalStateException, and a pause may have
            // cancelled the one made at resume, so a fresh task is scheduled.
            mDurationTask = new UpdateCallDurationTask();
            mTimer.schedule(mDurationTask, 0, 500);

        }

        @Override
        public void onCallProgressing(Call call) {
            Log.d(TAG, "CallItem progressing");
            // The tone plays until the call connects or ends, and both of those handlers stop it.
            mAudioPlayer.playProgressTone();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
            Log.i("TAG", "SHOULD SEND PUSH NOTIFICATION");
            // Only the first push pair is used, and an empty list would throw
            // IndexOutOfBoundsException at get(0).
            final PushPair pp = pushPairs.get(0);
            final String pushPayload = pp.getPushPayload();
            // The push data bytes are turned into the registration id using the platform default
            // charset.
            final String regId = new String(pushPairs.get(0).getPushData());
            final String callId = call.getCallId();
             Log.i("REGID", regId);
             Log.i("IDENTIFIER", callId);

            // POSTs the form parameters from getParams to the push URL. The reply and any error
            // are only logged.
            StringRequest jRequest = new StringRequest(Request.Method.POST, URLs.gcmCallURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("TAG", "Push Message is successfully send");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("TAG", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(GCM_MESSAGING_JSON.CALL_ID, pushPayload);
                    params.put(GCM_MESSAGING_JSON.GCM_ID, regId);
                    // Identifies the sender by the identifier stored in preferences.
                    params.put(GCM_MESSAGING_JSON.IDENTIFIER, spm.getString(PreferenceTags.IDENTIFIER));
                    return params;
                }
            };
            // Queued on the shared Volley queue. The request runs asynchronously, and the listener
            // does not wait for it.
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);
        }
    }

    private void postDataToServer(Call call) {
        CallDetails callDetails = call.getDetails();
        terminationCause = callDetails.getEndCause().toString();

        // Worked example: st=1000, establishTime=4000 and et=64000 give estTime=3000 (lookup to
        // connect) and progressTime=60000 (connect to end). The seconds logged below are whole
        // seconds modulo 60, so 60000 ms logs 0.
        progressTime = et - establishTime;
        estTime = establishTime - st;

        Log.i("PROGRESS_TIME", String.valueOf(progressTime));
        Log.i("ESTABLISH_TIME", String.valueOf(estTime));
        long progressSeconds = progressTime / 1000;
        long establishSeconds = estTime / 1000;
        long sec = progressSeconds % 60;
        long sec2 = establishSeconds % 60;
        Log.i("PROGRESS TIME", String.valueOf(sec));
        Log.i("ESTABLISH TIME", String.valueOf(sec2));

        // The record carries the call's error message, or this fixed text when there is none.
        SinchError callError = callDetails.getError();
        error = callError != null ? callError.getMessage() : "No error found.";

        // The caller is the local user, and the receiver comes from the intent.
        callerIdentifier = spm.getString(PreferenceTags.IDENTIFIER);

        Record record = new Record();
        record.setStartTime(startTime);
        record.setEstablishTime(String.valueOf(estTime));
        record.setEndTime(String.valueOf(endTime));
        record.setTerminationCause(terminationCause);
        record.setProgressTime(String.valueOf(progressTime));
        record.setError(error);
        record.setCallerIdentifier(callerIdentifier);
        record.setReceiverIdentifier(receiverIdentifier);

        Intent intent = new Intent(getApplicationContext(), WebRecordService.class);
        // The record goes to WebRecordService under KEY_RECORD; this method sends nothing itself.
        intent.putExtra("KEY_RECORD", record);
        startService(intent);
        Log.i("TAG", "RECORD SERVICE STARTED");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speaker:
                // Toggles the speakerphone and the button icon. The speaker is used in MODE_NORMAL;
                // turning it off goes back to MODE_IN_CALL.
                if(!isLoudSpeakerEnabled) {
                    // The button shows the icon for the action that the next tap will perform.
                    isLoudSpeakerEnabled = true;
                    mImageButton.setBackgroundResource(R.drawable.speakeroff);
                    if (!audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(true);
                    }
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    isLoudSpeakerEnabled = false;
                    mImageButton.setBackgroundResource(R.drawable.speakeron);
                    if(audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(false);
                    }
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
                break;
        }
    }
}
