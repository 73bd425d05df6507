/*
 * End-to-end call tests that run in a Robolectric app with AppTest's backend server. This device
 * signs in from an Android ID, and peer() builds other users' Sinch clients. Helpers attach
 * listeners that collect incoming calls, push payloads and broadcast end causes into lists that
 * the assertions read. These listeners only hear what happens after they are attached, so each
 * test adds them before the action that triggers them. After launch, the asserted ids show the
 * device is user 1003 for wl-dm-1 and user 1001 for wl-lhf-1.
 */
package com.calrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovan.warmline.R;
import com.calrovan.warmline.jsonTags.CALL_RECORD_JSON;
import com.calrovan.warmline.models.User;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Call jobs: a call from a contact, call back from the calls list and the call history, the LHF
 * random call, incoming calls (by push, declined), CallActivity on the shared client; then the
 * rules they rest on.
 */
public abstract class CallJobs extends AppTest {

    @Test
    public void callFromContact() {
        launch("wl-dm-1");
        // Asha (1001) answers each incoming call at once; asha collects the calls in order, so
        // get(0) is the first.
        List<Call> asha = incoming(peer("1001"), true);
        // Registered before dialling, because the receiver only records end causes broadcast from
        // now on.
        List<String> endCauses = endCauses();
        callContact("Asha Verma");
        assertEquals("CallScreenActivity", screen());
        assertEquals("Asha Verma", text(R.id.remoteUser));
        assertEquals("ESTABLISHED", text(R.id.callState));
        assertEquals(CallState.ESTABLISHED, asha.get(0).getState());

        AudioManager audio = (AudioManager) phone.top().getSystemService(Context.AUDIO_SERVICE);
        // Each click flips the speakerphone: after the first it is on and the button shows
        // speakeroff; after the second it is off and the button shows speakeron.
        click(R.id.speaker);
        assertEquals(R.drawable.speakeroff, shadowOf(view(R.id.speaker).getBackground()).getCreatedFromResId());
        assertTrue(audio.isSpeakerphoneOn());
        click(R.id.speaker);
        assertEquals(R.drawable.speakeron, shadowOf(view(R.id.speaker).getBackground()).getCreatedFromResId());
        assertFalse(audio.isSpeakerphoneOn());

        click(R.id.hangupLinearLayout);
        assertEquals(CallEndCause.HUNG_UP, asha.get(0).getDetails().getEndCause());
        assertEquals(Arrays.asList("HUNG_UP"), endCauses);
        // The server keeps each posted call record in order, so get(0) is this call's record,
        // posted as caller 1003 (this device) to receiver 1001.
        Map<String, String> record = server.callRecords().get(0);
        assertTrue(record.keySet().containsAll(Arrays.asList(CALL_RECORD_JSON.START_TIME, CALL_RECORD_JSON.END_TIME,
                CALL_RECORD_JSON.ESTABLISH_TIME, CALL_RECORD_JSON.PROGRESS_TIME, CALL_RECORD_JSON.ERROR)));
        assertEquals("1003", record.get(CALL_RECORD_JSON.CALLER_IDENTIFIER));
        assertEquals("1001", record.get(CALL_RECORD_JSON.RECEIVER_IDENTIFIER));
        assertEquals("HUNG_UP", record.get(CALL_RECORD_JSON.TERMINATION_CAUSE));

        // Back leads to the main screen, whose Calls tab then shows the call just made with the
        // outgoing icon.
        phone.top().onBackPressed();
        phone.pump();
        tab("Calls");
        assertEquals(R.drawable.ic_call_out, icon(row("Asha Verma")));
    }

    @Test
    public void callBackFromCallsListAndHistory() {
        launch("wl-dm-1");
        // Declining first leaves a missed call from Asha in the Calls list, so her row exists to
        // call back from.
        declineCallFrom("1001");
        List<Call> asha = incoming(peer("1001"), true);
        // The call button inside the row places the call; tapping the row itself opens
        // CallDetailsActivity instead, as the steps below do.
        row("Asha Verma").findViewById(R.id.callAdapterCallLL).performClick();
        phone.pump();
        assertEquals("Asha Verma", text(R.id.remoteUser));
        assertEquals(CallState.ESTABLISHED, asha.get(0).getState());
        click(R.id.hangupLinearLayout);

        tapRow("Asha Verma");
        assertEquals("CallDetailsActivity", screen());
        assertTrue(texts().containsAll(Arrays.asList("Asha Verma", "Missed Call")));
        click(R.id.callDetailActivityCallLL);
        assertEquals("Asha Verma", text(R.id.remoteUser));
        // get(1) is Asha's second incoming call, the one placed from the details screen; its
        // remote user is this device.
        assertEquals("1003", asha.get(1).getRemoteUserId());
        assertEquals(CallState.ESTABLISHED, asha.get(1).getState());
        click(R.id.hangupLinearLayout);
    }

    @Test
    public void lhfRandomCallTriesEachContactOnNoAnswer() {
        launch("wl-lhf-1");
        for (String id : Arrays.asList("1002", "1003", "1004", "1005")) {
            peer(id); // rings, nobody answers
        }
        List<String> endCauses = endCauses();
        Set<String> callees = new HashSet<>();
        click(R.id.callLL);
        // Runs at most five rounds, one more than the four contacts. Each round notes the callee,
        // then lets the ring timeout pass so the call ends NO_ANSWER and the app tries another.
        // The loop stops once the call screen closes.
        for (int i = 0; i < 5 && screen().equals("CallScreenActivity"); i++) {
            callees.add(text(R.id.remoteUser));
            phone.advance(Sinch.ringTimeoutMillis);
        }
        assertEquals(new HashSet<>(Arrays.asList("Ravi Kumar", "Meena Das", "Suresh Rao", "Kiran Shah")), callees);
        assertEquals(Collections.nCopies(4, "NO_ANSWER"), endCauses);
        // All four contacts were tried once each, and the app is back on the main screen.
        assertEquals("MainActivity", screen());
    }

    @Test
    public void lhfRandomCallInAnEmptyDistrict() {
        launch("wl-lhf-9"); // Tara Sen, alone in Lakeside
        click(R.id.callLL);
        // With nobody to call, no call screen opens and a dialog explains why.
        assertEquals("MainActivity", screen());
        assertTrue(Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Currently no mentor are activated in this district."));
    }

    @Test
    public void incomingCallByPushIsAnswered() {
        launch("wl-dm-1");
        phone.top().onBackPressed(); // leaving the main screen stops the calling client
        phone.pump();
        List<String> payloads = new ArrayList<>();
        Call call = peer("1001").getCallClient().callUser("1003");
        // The push listener is attached right after callUser and before the pump, so the request
        // for a push that follows is heard.
        pushPayload(call, payloads);
        phone.pump();
        // Delivers a push titled "1001 Call" that carries the caller's payload; the incoming call
        // screen then shows Asha.
        phone.push("1001 Call", payloads.get(0));
        assertEquals("IncomingCallScreenActivity", screen());
        assertEquals("Asha Verma", text(R.id.remoteUser));
        click(R.id.answerButton);
        assertEquals("CallScreenActivity", screen());
        assertEquals("ESTABLISHED", text(R.id.callState));
        assertEquals(CallState.ESTABLISHED, call.getState());
        click(R.id.hangupLinearLayout);
        assertEquals(CallEndCause.HUNG_UP, call.getDetails().getEndCause());
    }

    @Test
    public void incomingCallDeclinedIsAMissedCall() {
        launch("wl-dm-1");
        Call call = declineCallFrom("1001");
        // A declined call ends DENIED for the caller and shows in the Calls list with the missed
        // icon.
        assertEquals(CallEndCause.DENIED, call.getDetails().getEndCause());
        assertEquals("MainActivity", screen());
        assertEquals(R.drawable.ic_call_missed, icon(row("Asha Verma")));
    }

    @Test
    public void callActivityOnTheSharedClient() throws Exception {
        launch("wl-dm-1");
        List<Call> asha = incoming(peer("1001"), true);
        // CallActivity works on the service's shared client: pressing its button calls Asha, who
        // answers at once, and pressing it again hangs up.
        openCallActivity();
        Activity callActivity = phone.top();
        click(R.id.button);
        assertEquals("connected", text(R.id.callState));
        assertEquals(CallState.ESTABLISHED, asha.get(0).getState());
        click(R.id.button);
        assertEquals(CallEndCause.HUNG_UP, asha.get(0).getDetails().getEndCause());

        // A call that comes in during a call replaces it: the held call is hung up, and the button
        // then hangs up the new one.
        click(R.id.button);
        Call ravi = peer("1002").getCallClient().callUser("1003");
        phone.pump();
        assertEquals(CallState.ESTABLISHED, ravi.getState());
        assertEquals(CallEndCause.HUNG_UP, asha.get(1).getDetails().getEndCause());
        callActivity.findViewById(R.id.button).performClick();
        phone.pump();
        assertEquals(CallEndCause.HUNG_UP, ravi.getDetails().getEndCause());
        // Exactly two calls reached Asha, so the held call was the one from the third click, and
        // no further call to her was placed.
        assertEquals(2, asha.size());
    }

    @Test
    public void aClosedCallActivityAnswersNoCalls() throws Exception {
        launch("wl-dm-1");
        openCallActivity();
        // Once CallActivity is closed, a call to this device goes to the incoming call screen and
        // stays PROGRESSING, unanswered.
        phone.top().onBackPressed();
        phone.pump();
        Call call = peer("1001").getCallClient().callUser("1003");
        phone.pump();
        assertEquals("IncomingCallScreenActivity", screen());
        assertEquals(CallState.PROGRESSING, call.getState());
    }

    /** The call is answered while the screen is off; the duration runs once it is on again. */
    @Test
    public void callAnsweredWhileTheScreenIsOff() throws InterruptedException {
        launch("wl-dm-1");
        // Asha does not auto-answer here; the test answers below while the screen is off.
        List<Call> asha = incoming(peer("1001"), false);
        callContact("Asha Verma");
        phone.screen(false);
        asha.get(0).answer();
        phone.pump();
        phone.screen(true);
        // A real-time sleep, because the duration counts wall-clock seconds: 1.1 s should show at
        // least 00:01, and the regex accepts 00:01 to 00:09.
        Thread.sleep(1100);
        phone.pump();
        assertEquals("ESTABLISHED", text(R.id.callState));
        assertTrue(text(R.id.callDuration), text(R.id.callDuration).matches("00:0[1-9]"));
        click(R.id.hangupLinearLayout);
    }

    /** Two call pushes that arrive together each ring the device. */
    @Test
    public void twoCallPushesAtOnceBothRing() {
        launch("wl-dm-1");
        phone.top().onBackPressed(); // leaving the main screen stops the calling client
        phone.pump();
        SinchClient asha = peer("1001");
        SinchClient ravi = peer("1002");
        List<String> payloads = new ArrayList<>();
        pushPayload(asha.getCallClient().callUser("1003"), payloads);
        pushPayload(ravi.getCallClient().callUser("1003"), payloads);
        phone.pump();
        // Both pushes arrive before a single pump, so the app handles them together.
        phone.arrive("1001 Call", payloads.get(0));
        phone.arrive("1002 Call", payloads.get(1));
        phone.pump();
        Set<String> callers = new HashSet<>();
        // Each decline brings up the next ringing caller. Once none is left, top() becomes null or
        // another screen, which ends the loop.
        while (phone.top() != null && screen().equals("IncomingCallScreenActivity")) {
            callers.add(text(R.id.remoteUser));
            click(R.id.declineButton);
        }
        assertEquals(new HashSet<>(Arrays.asList("Asha Verma", "Ravi Kumar")), callers);
    }

    /** The caller's phone drops out of an answered call: the LHF's call screen closes. */
    @Test
    public void lhfCallDroppedByTheCaller() {
        launch("wl-lhf-1");
        SinchClient ravi = peer("1002");
        // Ravi calls 1001, which is this LHF device, and the device answers.
        ravi.getCallClient().callUser("1001");
        phone.pump();
        click(R.id.answerButton);
        assertEquals("CallScreenActivity", screen());
        // Terminating Ravi's client drops the answered call from his side.
        ravi.terminate();
        phone.pump();
        assertEquals("MainActivity", screen());
    }

    // ---- rules ----

    /** establishTime and progressTime: ring and talk time in ms, as the phone's wall clock runs; 0 talk unanswered. */
    @Test
    public void callRecordTimings() throws InterruptedException {
        launch("wl-dm-1");
        List<Call> asha = incoming(peer("1001"), false);
        // The timestamps bracket each phase: dialled to answered bounds the ring time, and
        // hangingUp minus answered is the least talk time. For example, dialled 0, answering 100,
        // answered 110, hangingUp 610 and hungUp 620 give establishTime in [0, 111) and
        // progressTime in [500, 521).
        long dialled = System.currentTimeMillis();
        callContact("Asha Verma");
        long answering = System.currentTimeMillis();
        asha.get(0).answer();
        phone.pump();
        long answered = System.currentTimeMillis();
        Thread.sleep(500);
        long hangingUp = System.currentTimeMillis();
        click(R.id.hangupLinearLayout);
        long hungUp = System.currentTimeMillis();
        // Redials from the contact screen that is still shown. Asha's listener does not answer, so
        // after the ring timeout the call ends NO_ANSWER with progressTime 0.
        callContact(null);
        phone.advance(Sinch.ringTimeoutMillis);

        List<Map<String, String>> records = server.callRecords();
        assertEquals("HUNG_UP", records.get(0).get(CALL_RECORD_JSON.TERMINATION_CAUSE));
        // Each upper bound adds 1 because assertBetween excludes its max.
        assertBetween(0, answered - dialled + 1, records.get(0).get(CALL_RECORD_JSON.ESTABLISH_TIME));
        assertBetween(hangingUp - answered, hungUp - answering + 1, records.get(0).get(CALL_RECORD_JSON.PROGRESS_TIME));
        assertEquals("NO_ANSWER", records.get(1).get(CALL_RECORD_JSON.TERMINATION_CAUSE));
        assertBetween(0, System.currentTimeMillis() - hungUp + 1, records.get(1).get(CALL_RECORD_JSON.ESTABLISH_TIME));
        assertEquals("0", records.get(1).get(CALL_RECORD_JSON.PROGRESS_TIME));
    }

    /** A callee with no started client but known push data: the backend gets the push, which rings. */
    @Test
    public void callToAnOfflineCalleeIsPushed() {
        launch("wl-dm-1");
        SinchClient gone = peer("1001");
        gone.setSupportPushNotifications(true);
        // Push data is registered and then the client is terminated, so Asha has no running client
        // but the cloud can still push to her.
        gone.registerPushNotificationData("asha-gcm".getBytes());
        gone.terminate();
        callContact("Asha Verma");
        // The newest outbox entry is the call push: its title names caller 1003, and its gcm_id is
        // the bytes registered above.
        Map<String, String> push = server.outbox().get(server.outbox().size() - 1);
        assertEquals("1003 Call", push.get("title"));
        assertEquals("asha-gcm", push.get("gcm_id"));

        SinchClient asha = peer("1001");
        List<Call> calls = incoming(asha, true);
        // A fresh client for Asha relays the pushed message, which delivers the call; she answers
        // at once.
        asha.relayRemotePushNotificationPayload(push.get("message"));
        phone.pump();
        assertEquals("ESTABLISHED", text(R.id.callState));
        assertEquals("1003", calls.get(0).getRemoteUserId());
        click(R.id.hangupLinearLayout);
    }

    /** A callee that cannot be reached: the call ends FAILURE, is recorded, and the app goes on. */
    @Test
    public void unreachableCalleeFails() {
        launch("wl-dm-1");
        // No peer is started for 1001, so the call cannot reach anyone.
        List<String> endCauses = endCauses();
        callContact("Asha Verma");
        assertEquals(Arrays.asList("FAILURE"), endCauses);
        // After the failure the contact screen is shown again, and the server still gets a record
        // with cause FAILURE.
        assertEquals("ContactsDetailsActivity", screen());
        assertEquals("FAILURE", server.callRecords().get(0).get(CALL_RECORD_JSON.TERMINATION_CAUSE));
    }

    // ---- helpers ----

    /** Opens CallActivity for Asha Verma. */
    private void openCallActivity() throws ClassNotFoundException {
        // Only the identifier and name are set; the rest of the User stays null or 0.
        User asha = new User();
        asha.setIdentifier("1001");
        asha.setFullName("Asha Verma");
        // variant() looks the class up in the app's package. FLAG_ACTIVITY_NEW_TASK is needed
        // because the start comes from the application context, not from an activity.
        phone.app.startActivity(new Intent(phone.app, variant("CallActivity")).putExtra("KEY_USER", asha)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.pump();
    }

    /** Collects the push payload of the call when it asks for a push. */
    private static void pushPayload(Call call, final List<String> payloads) {
        call.addCallListener(new Listener() {
            @Override
            public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
                // Keeps the first push pair's payload, so the list grows by one entry per push
                // request, in order.
                payloads.add(pushPairs.get(0).getPushPayload());
            }
        });
    }

    /** The calls this client gets, answered at once if asked. */
    private List<Call> incoming(SinchClient client, final boolean answer) {
        final List<Call> calls = new ArrayList<>();
        // The lambda is the CallClientListener; answering inside it accepts each call as it
        // arrives.
        client.getCallClient().addCallClientListener((callClient, call) -> {
            calls.add(call);
            if (answer) {
                call.answer();
            }
        });
        return calls;
    }

    /** Opens the contact from the Contacts tab (null: the contact screen shown) and taps call. */
    private void callContact(String name) {
        // With null, the current top activity must already be the contact screen, as it is after a
        // call from it.
        if (name != null) {
            tab("Contacts");
            tapRow(name);
        }
        // The call action sits in the options menu, so the shadow clicks the menu item directly.
        shadowOf(phone.top()).clickMenuItem(R.id.menu_call);
        phone.pump();
    }

    /** The caller's call rings this device (user 1003), whose user declines it. */
    private Call declineCallFrom(String caller) {
        // 1003 is this device's user, so the call rings here.
        Call call = peer(caller).getCallClient().callUser("1003");
        phone.pump();
        assertEquals("IncomingCallScreenActivity", screen());
        click(R.id.declineButton);
        return call;
    }

    /** The end causes that the call screen broadcasts from now on. */
    private List<String> endCauses() {
        final List<String> causes = new ArrayList<>();
        // Listens for the action made of the package name plus ".LHFCallFragment" and reads each
        // intent's endCause extra; the receiver stays registered for the rest of the test.
        LocalBroadcastManager.getInstance(phone.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                causes.add(intent.getStringExtra("endCause"));
            }
        }, new IntentFilter(phone.app.getPackageName() + ".LHFCallFragment"));
        return causes;
    }

    private static void assertBetween(long min, long max, String millis) {
        // Uses the half-open range [min, max). A value that is not a long throws
        // NumberFormatException and fails the test.
        long value = Long.parseLong(millis);
        assertTrue(millis + " not in [" + min + ", " + max + ")", value >= min && value < max);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /** The drawable of a calls list row's outgoing / incoming / missed icon. */
    private static int icon(View row) {
        // Reads which resource the icon's drawable was made from, such as ic_call_out or
        // ic_call_missed.
        return shadowOf(((ImageView) row.findViewById(R.id.callAdapterIOIV)).getDrawable()).getCreatedFromResId();
    }

    /** A call listener that hears nothing unless told. */
    private static class Listener implements CallListener {
        @Override
        public void onCallProgressing(Call call) {
        }

        @Override
        public void onCallEstablished(Call call) {
        }

        @Override
        public void onCallEnded(Call call) {
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }
    }
}
