// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.internal;

import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallDetails;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One client's side of a call. Its state and times change at once (guarded by the cloud's
 * monitor); its listeners hear of each change on the main looper.
 */
final class StandInCall implements Call {

    final CallSession session;
    private final String remoteUserId;
    private final List<CallListener> listeners = new CopyOnWriteArrayList<CallListener>();
    private final CallDetails details = new Details();
    private final long startedTime;
    private long establishedTime;
    private long endedTime;
    private CallState state = CallState.INITIATING;
    private CallEndCause endCause = CallEndCause.NONE;
    private SinchError error;

    StandInCall(CallSession session, String remoteUserId, long startedTime) {
        this.session = session;
        this.remoteUserId = remoteUserId;
        this.startedTime = startedTime;
    }

    @Override
    public String getCallId() {
        return session.callId;
    }

    @Override
    public String getRemoteUserId() {
        return remoteUserId;
    }

    @Override
    public CallState getState() {
        synchronized (session.cloud) {
            return state;
        }
    }

    @Override
    public CallDetails getDetails() {
        return details;
    }

    @Override
    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    @Override
    public void answer() {
        synchronized (session.cloud) {
            // Answering here only changes the sides' states and posts the callbacks; no audio
            // stream is opened, unlike the real Sinch SDK, whose answered calls carry voice
            // between the devices.
            session.answer(this);
        }
    }

    @Override
    public void hangup() {
        synchronized (session.cloud) {
            session.hangup(this);
        }
    }

    // The following are called with the cloud's monitor held.

    boolean isEnded() {
        return state == CallState.ENDED;
    }

    void progress() {
        state = CallState.PROGRESSING;
        session.cloud.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : listeners) {
                    listener.onCallProgressing(StandInCall.this);
                }
            }
        });
    }

    void askForPush(final List<PushPair> pushPairs) {
        session.cloud.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : listeners) {
                    listener.onShouldSendPushNotification(StandInCall.this, pushPairs);
                }
            }
        });
    }

    void establish(long now) {
        state = CallState.ESTABLISHED;
        establishedTime = now;
        session.cloud.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : listeners) {
                    listener.onCallEstablished(StandInCall.this);
                }
            }
        });
    }

    void end(CallEndCause cause, SinchError error, long now) {
        if (state == CallState.ENDED) {
            return;
        }
        state = CallState.ENDED;
        endCause = cause;
        this.error = error;
        endedTime = now;
        session.cloud.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : listeners) {
                    listener.onCallEnded(StandInCall.this);
                }
            }
        });
    }

    private final class Details implements CallDetails {

        @Override
        public CallEndCause getEndCause() {
            synchronized (session.cloud) {
                return endCause;
            }
        }

        @Override
        public SinchError getError() {
            synchronized (session.cloud) {
                return error;
            }
        }

        @Override
        public long getStartedTime() {
            return startedTime;
        }

        @Override
        public long getEstablishedTime() {
            synchronized (session.cloud) {
                return establishedTime;
            }
        }

        @Override
        public long getEndedTime() {
            synchronized (session.cloud) {
                return endedTime;
            }
        }

        @Override
        public int getDuration() {
            synchronized (session.cloud) {
                if (establishedTime == 0) {
                    return 0;
                }
                long end = endedTime != 0 ? endedTime : session.cloud.now();
                return (int) ((end - establishedTime) / 1000);
            }
        }

        @Override
        public String toString() {
            synchronized (session.cloud) {
                return "CallDetails{endCause=" + endCause + ", error=" + error + ", startedTime="
                        + startedTime + ", establishedTime=" + establishedTime + ", endedTime="
                        + endedTime + ", duration=" + getDuration() + "s}";
            }
        }
    }
}
