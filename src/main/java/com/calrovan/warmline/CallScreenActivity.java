/*
 * Runs the in-call screen for a call that was already started elsewhere and is identified by
 * CALL_ID in the intent. onCreate stores the ids and names and switches audio to MODE_IN_CALL.
 * When BaseActivity reports the service connected, onServiceConnected looks up the call and
 * attaches SinchCallListener, or closes the screen if the id is unknown. The listener plays the
 * progress tone and, once the call connects, runs a 500 ms Timer that refreshes an mm:ss display.
 * When the call ends, the listener broadcasts the end cause locally, posts a Record of timings to
 * WebRecordService if a receiver id was given, and closes the screen. onPause, onResume and the
 * speaker button share mTimer, mDurationTask, callEstablished and isLoudSpeakerEnabled.
 */
package com.calrovan.warmline;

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
import com.calrovan.warmline.helper.BaseActivity;
import com.calrovan.warmline.helper.ConstantMethods;
import com.calrovan.warmline.helper.DatabaseHandler;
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
    /**
     * Millisecond time the duration display counts from. While it is 0, updateCallDuration shows
     * nothing.
     */
    private long mCallStart = 0;
    private String mCallId;
    private TextView mCallDuration;
    private TextView mCallState;
    private TextView mCallerName;
    private AudioPlayer mAudioPlayer;
    private Timer mTimer;
    private UpdateCallDurationTask mDurationTask;

    private CoordinatorLayout coordinatorLayout;

    /**
     * One intent is reused for every broadcast, and each call end overwrites its endCause extra.
     * Receivers register for its action string.
     */
    private Intent broadcastIntent = new Intent("com.calrovan.warmline.LHFCallFragment");
    private LocalBroadcastManager broadcaster;
    /**
     * Set once onCallEstablished fires. onResume schedules the duration task only when this is
     * true.
     */
    private boolean callEstablished;
    /**
     * Milliseconds at which onServiceConnected found the call; estTime is measured from this
     * point.
     */
    private long st;
    /**
     * Milliseconds at which the call ended.
     */
    private long et;
    /**
     * et minus establishTime: the connected time, or 0 when the call never connected.
     */
    private long progressTime;
    /**
     * establishTime minus st: the time from attaching to the call until it connected, or until it
     * ended when it never connected.
     */
    private long estTime;
    /**
     * Milliseconds at which the call connected, or the end time when it never did.
     */
    private long establishTime;
    private String receiverIdentifier;
    private SharedPreferencesManager spm;
    private String fullName;
    private String receiverFullName;
    private DatabaseHandler db;
    private String terminationCause;
    private String error;
    private String callerIdentifier;
    private String startTime;
    private String endTime;

    private AudioManager audioManager;
    /**
     * Set only by the speaker button, and read by onResume to decide whether to turn the speaker
     * off.
     */
    private boolean isLoudSpeakerEnabled = false;
    private ImageButton mImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_screen);
        callEstablished = false;
        broadcaster = LocalBroadcastManager.getInstance(this);
        spm = new SharedPreferencesManager(this);
        db = new DatabaseHandler(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        mAudioPlayer = new AudioPlayer(this);
        mCallDuration = (TextView) findViewById(R.id.callDuration);
        mCallerName = (TextView) findViewById(R.id.remoteUser);
        mCallState = (TextView) findViewById(R.id.callState);
        LinearLayout  endCallLL = (LinearLayout) findViewById(R.id.hangupLinearLayout);
        endCallLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCall();
            }
        });

        // onCallEstablished overwrites this, and no duration task runs before then, so the
        // displayed time counts from connection.
        mCallStart = System.currentTimeMillis();
        mCallId = getIntent().getStringExtra("CALL_ID");
        receiverIdentifier = getIntent().getStringExtra("RECEIVER_ID");

        fullName = getIntent().getStringExtra("KEY_FULL_NAME");
        receiverFullName = getIntent().getStringExtra("KEY_RECEIVER_FULL_NAME");

        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Audio is in call mode for the life of the screen, and onDestroy returns it to
        // MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    @Override
    public void onServiceConnected() {
        Log.i(TAG, "SErvice connected");
        // The call is looked up only here, once BaseActivity reports the service connected, not in
        // onCreate.
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            // st and startTime mark when this screen took hold of the call.
            st = System.currentTimeMillis();
            startTime = ConstantMethods.getCurrentTime();
            Log.i(TAG, "service is no null");
            call.addCallListener(new SinchCallListener());
            mCallerName.setText(receiverFullName);
            mCallState.setText(call.getState().toString());
            // The speaker button is wired only after the call is found, so earlier taps do
            // nothing.
            mImageButton = (ImageButton)findViewById(R.id.speaker);
            mImageButton.setOnClickListener(this);
        } else {
            Log.e(TAG, "Started with invalid callId, aborting.");
            // An unknown id closes the screen without a hangup or a record.
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task stops while the screen is hidden, but mTimer itself is kept, and onResume
        // replaces both.
        mDurationTask.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The previous Timer is cancelled so its thread ends, and an established call gets its
        // duration updates again.
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        mDurationTask = new UpdateCallDurationTask();
        if (callEstablished) mTimer.schedule(mDurationTask, 0, 500);
        // A resume turns the loudspeaker off unless the user has enabled it.
        if (!isLoudSpeakerEnabled && audioManager.isSpeakerphoneOn()) audioManager.setSpeakerphoneOn(false);

    }

    @Override
    protected  void onDestroy(){
        super.onDestroy();
        // Leaving the screen ends the timer thread, turns the speakerphone on and sets the audio
        // mode back to MODE_NORMAL.
        mTimer.cancel();
        if(! audioManager.isSpeakerphoneOn()) audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onBackPressed() {
        // User should exit activity by ending call, not by going back.
    }

    /**
     * The hangup row and onCallEnded both finish through here. The null check covers a call the
     * service no longer holds.
     */
    private void endCall() {
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.hangup();
        }
        finish();
    }

    /**
     * Truncates to whole seconds and does not cap minutes at 59. For example, 3,725,000 ms is 3725
     * s, or 62 min 5 s, and shows as 62:05.
     */
    private String formatTimespan(long timespan) {
        long totalSeconds = timespan / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private void updateCallDuration() {
        if (mCallStart > 0) {
            mCallDuration.setText(formatTimespan(System.currentTimeMillis() - mCallStart));
        }
    }

    /**
     * The Timer runs this on its own thread, so the text update is posted to the UI thread.
     */
    private class UpdateCallDurationTask extends TimerTask {

        @Override
        public void run() {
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
            // If the call never connected, establishTime takes the end time. For example, st=1000
            // and et=9000 give progressTime 0 and estTime 8000.
            if (!callEstablished){
                establishTime = et;
            }
            CallEndCause cause = call.getDetails().getEndCause();
            Log.d(TAG, "CallItem ended. Reason: " + cause.toString());
            // A local broadcast reaches only receivers inside this app that are registered for the
            // action.
            broadcastIntent.putExtra("endCause", cause.toString());
            broadcaster.sendBroadcast(broadcastIntent);
            mAudioPlayer.stopProgressTone();
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            String endMsg = "CallItem ended: " + call.getDetails().toString();
            Log.i(TAG, endMsg);
            // A record is posted only when the intent carried RECEIVER_ID, as the intent from
            // CallDetailsActivity does.
            if (receiverIdentifier != null){
                postDataToServer(call);
            }
            Log.i(TAG, "TIMER STOPPED");
            // Cancelling the timer here and again in onDestroy is harmless, because later cancel
            // calls on a Timer have no effect.
            mTimer.cancel();
            endCall();
        }

        @Override
        public void onCallEstablished(Call call) {
            Log.d(TAG, "CallItem established");
            callEstablished = true;
            // From connection onward, estTime counts setup time and progressTime counts talk time.
            establishTime = System.currentTimeMillis();
            mAudioPlayer.stopProgressTone();
            mCallState.setText(call.getState().toString());
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            // The display restarts from 00:00 at connection.
            mCallStart = System.currentTimeMillis();
            Log.i(TAG, "TIMER STARTED");
            // Ticks every 500 ms so the mm:ss display never trails real time by a full second. A
            // pause may have cancelled the task made at resume, and a cancelled task cannot be
            // scheduled, so a fresh one is.
            mDurationTask = new UpdateCallDurationTask();
            mTimer.schedule(mDurationTask, 0, 500);
        }

        @Override
        public void onCallProgressing(Call call) {
            Log.d(TAG, "CallItem progressing");
            mAudioPlayer.playProgressTone();
        }

        @Override
        public void onShouldSendPushNotification(final Call call, List<PushPair> pushPairs) {
            // Ask the server to send the push to the callee through GCM
            Log.i("TAG", "SHOULD SEND PUSH NOTIFICATION");

            // Only the first PushPair is read, so the list must not be empty.
            PushPair pp = pushPairs.get(0);
            final String pushPayload =  pp.getPushPayload();

            // The push data bytes are decoded with the platform default charset into the
            // registration id sent as GCM_ID.
            final String regId = new String(pushPairs.get(0).getPushData());
            final String callId = call.getCallId();
            Log.i("IDENTIFIER", callId);
            StringRequest jRequest = new StringRequest(Request.Method.POST, URLs.gcmCallURL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Success and failure are both only logged; nothing is retried.
                    Log.i("TAG", "Push Message is successfully send");
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("TAG", error.toString());

                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The payload goes under the CALL_ID key. Volley calls getParams when it
                    // builds the POST body, so the caller's identifier is read from preferences at
                    // send time.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(GCM_MESSAGING_JSON.CALL_ID, pushPayload);
                    params.put(GCM_MESSAGING_JSON.GCM_ID, regId);
                    params.put(GCM_MESSAGING_JSON.IDENTIFIER, spm.getString(PreferenceTags.IDENTIFIER));
                    return params;
                }
            };


            // The request joins the app-wide Volley queue, and its response arrives
            // asynchronously.
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);
        }
    }

    /**
     * Fills a Record from the timing fields and hands it to WebRecordService, which runs apart
     * from this activity. onCallEnded must first set et, endTime and, for an unconnected call,
     * establishTime. For example, st=0, establishTime=4000 and et=64000 give estTime 4000 and
     * progressTime 60000.
     */
    private void postDataToServer(Call call) {
        CallDetails callDetails = call.getDetails();

        terminationCause = callDetails.getEndCause().toString();
        progressTime = (et - establishTime);
        estTime = establishTime - st;

        Log.i("PROGRESS_TIME", String.valueOf(progressTime));
        Log.i("ESTABLISH_TIME", String.valueOf(estTime));
        // Only the seconds part is kept for logging, so 60000 ms logs 0.
        long sec = (progressTime / 1000) % 60;
        long sec2 = (estTime / 1000) % 60;
        Log.i("PROGRESS TIME", String.valueOf(sec));
        Log.i("ESTABLISH TIME", String.valueOf(sec2));


        SinchError callError = callDetails.getError();
        // A null SinchError becomes a fixed message, so the record always has error text.
        error = callError != null ? callError.getMessage() : "No error found.";

        callerIdentifier = spm.getString(PreferenceTags.IDENTIFIER);
        Record record = new Record();
        record.setStartTime(startTime);
        record.setEstablishTime(String.valueOf(estTime));
        // String.valueOf turns an unset endTime into the text "null" rather than a null field.
        record.setEndTime(String.valueOf(endTime));
        record.setTerminationCause(terminationCause);
        record.setProgressTime(String.valueOf(progressTime));
        record.setError(error);
        record.setCallerIdentifier(callerIdentifier);
        record.setReceiverIdentifier(receiverIdentifier);
        Intent intent = new Intent(getApplicationContext(), WebRecordService.class);
        intent.putExtra("KEY_RECORD", record);
        startService(intent);
        Log.i("TAG","RECORD SERVICE STARTED");


    }

    @Override
    public void onClick(View view) {
        switch ( view.getId()){
            case R.id.speaker:
                // Each tap flips isLoudSpeakerEnabled. The button shows speakeroff while the
                // speaker is enabled and speakeron otherwise. The speaker is used in MODE_NORMAL, and
                // turning it off goes back to MODE_IN_CALL.
                if(! isLoudSpeakerEnabled){
                    // The background is set to the drawable for the opposite action, and the
                    // speaker is used in MODE_NORMAL.
                    isLoudSpeakerEnabled = true;
                    mImageButton.setBackgroundResource(R.drawable.speakeroff);
                    if(! audioManager.isSpeakerphoneOn()) audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } else if(isLoudSpeakerEnabled){
                    isLoudSpeakerEnabled = false;
                    mImageButton.setBackgroundResource(R.drawable.speakeron);
                    if(audioManager.isSpeakerphoneOn()) audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
                break;
            default:
                break;
        }
    }
}
