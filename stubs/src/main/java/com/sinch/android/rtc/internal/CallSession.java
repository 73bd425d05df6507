// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.internal;

import com.sinch.android.rtc.ErrorType;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.CallEndCause;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One call in the cloud: the caller's side and the sides of the callee's clients it rang.
 * All methods run with the cloud's monitor held.
 */
final class CallSession {

    final SinchCloud cloud;
    final String callId = UUID.randomUUID().toString();
    final StandInCall callerSide;
    private final StandInCallClient callerClient;
    private final String callerUserId;
    private final String calleeUserId;
    private final List<StandInCall> calleeSides = new ArrayList<StandInCall>();
    private StandInCall answeredSide;
    private boolean ringing;
    private boolean over;

    private final Runnable ringTimeout = new Runnable() {
        @Override
        public void run() {
            synchronized (cloud) {
                if (!over && answeredSide == null) {
                    endAll(CallEndCause.NO_ANSWER, null);
                }
            }
        }
    };

    /** Places the call: the caller gets its side at once, the rest happens on the main looper. */
    CallSession(StandInCallClient callerClient, String calleeUserId) {
        this.cloud = callerClient.client.cloud;
        this.callerClient = callerClient;
        this.callerUserId = callerClient.client.userId;
        this.calleeUserId = calleeUserId;
        this.callerSide = new StandInCall(this, calleeUserId, cloud.now());
        callerClient.remember(callerSide);
        cloud.addLiveCall(this);
        final SinchError notReady = callerClient.client.notReadyFor(true);
        cloud.post(new Runnable() {
            @Override
            public void run() {
                synchronized (cloud) {
                    if (over) {
                        return;
                    }
                    if (notReady != null) {
                        endAll(CallEndCause.FAILURE, notReady);
                    } else {
                        route();
                    }
                }
            }
        });
    }

    /** Rings the callee's started calling clients, or asks the caller to push, or fails. */
    private void route() {
        if (over) {
            return;
        }
        callerSide.progress();
        List<StandInSinchClient> callees = cloud.startedClients(calleeUserId, true, callerClient.client);
        byte[] pushData = cloud.pushData(calleeUserId);
        if (!callees.isEmpty()) {
            for (StandInSinchClient callee : callees) {
                ring(callee);
            }
        } else if (pushData != null) {
            callerSide.askForPush(Collections.<PushPair>singletonList(
                    new Values.PushPairValue(pushData, callId)));
            startRinging();
        } else {
            // A step of its own, so that onCallProgressing still finds the call PROGRESSING.
            final SinchError unreachable = new Values.ErrorValue(ErrorType.OTHER, "User "
                    + calleeUserId + " is not reachable: no started calling client and no push data");
            cloud.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (cloud) {
                        if (!over) {
                            endAll(CallEndCause.FAILURE, unreachable);
                        }
                    }
                }
            });
        }
    }

    private void ring(StandInSinchClient callee) {
        StandInCall side = new StandInCall(this, callerUserId, cloud.now());
        calleeSides.add(side);
        callee.callClient().remember(side);
        callee.callClient().ring(side);
        startRinging();
    }

    private void startRinging() {
        if (!ringing) {
            ringing = true;
            cloud.postDelayed(ringTimeout, Sinch.ringTimeoutMillis);
        }
    }

    /** The callee's client got the push payload: ring it if the call still rings for it. */
    void relayTo(StandInSinchClient callee) {
        if (over || answeredSide != null || callee == callerClient.client
                || !callee.userId.equals(calleeUserId) || !callee.supportsCalling()) {
            return;
        }
        if (callee.callClient().getCall(callId) == null) {
            ring(callee);
        }
    }

    void answer(StandInCall side) {
        if (over || answeredSide != null || !calleeSides.contains(side)) {
            return;
        }
        answeredSide = side;
        cloud.cancel(ringTimeout);
        long now = cloud.now();
        for (StandInCall other : calleeSides) {
            if (other != side) {
                other.end(CallEndCause.CANCELED, null, now);
            }
        }
        callerSide.establish(now);
        side.establish(now);
    }

    void hangup(StandInCall side) {
        if (over || side.isEnded()) {
            return;
        }
        if (answeredSide != null) {
            endAll(CallEndCause.HUNG_UP, null);
        } else if (side == callerSide) {
            endAll(CallEndCause.CANCELED, null);
        } else {
            endAll(CallEndCause.DENIED, null);
        }
    }

    /** A client with a side in this call was terminated. */
    void clientGone(SinchError error) {
        if (!over) {
            endAll(CallEndCause.FAILURE, error);
        }
    }

    private void endAll(CallEndCause cause, SinchError error) {
        over = true;
        cloud.cancel(ringTimeout);
        cloud.removeLiveCall(this);
        long now = cloud.now();
        callerSide.end(cause, error, now);
        for (StandInCall side : calleeSides) {
            side.end(cause, error, now);
        }
    }
}
