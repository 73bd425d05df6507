// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.internal;

import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Places calls and keeps this client's side of every call it had, by call id. */
final class StandInCallClient implements CallClient {

    final StandInSinchClient client;
    private final List<CallClientListener> listeners = new CopyOnWriteArrayList<CallClientListener>();
    /** Guarded by the cloud's monitor. */
    private final Map<String, StandInCall> calls = new HashMap<String, StandInCall>();

    StandInCallClient(StandInSinchClient client) {
        this.client = client;
    }

    @Override
    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeCallClientListener(CallClientListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Call callUser(String userId) {
        synchronized (client.cloud) {
            return new CallSession(this, userId).callerSide;
        }
    }

    @Override
    public Call getCall(String callId) {
        synchronized (client.cloud) {
            return calls.get(callId);
        }
    }

    /** Called with the cloud's monitor held. */
    void remember(StandInCall call) {
        calls.put(call.getCallId(), call);
    }

    /** Called with the cloud's monitor held. */
    void endLiveCalls(SinchError error) {
        for (StandInCall call : new ArrayList<StandInCall>(calls.values())) {
            if (!call.isEnded()) {
                call.session.clientGone(error);
            }
        }
    }

    /** Called with the cloud's monitor held; the listeners hear of it on the main looper. */
    void ring(final StandInCall call) {
        client.cloud.post(new Runnable() {
            @Override
            public void run() {
                for (CallClientListener listener : listeners) {
                    listener.onIncomingCall(StandInCallClient.this, call);
                }
            }
        });
    }
}
