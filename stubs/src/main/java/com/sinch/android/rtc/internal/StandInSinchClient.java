// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.internal;

import com.sinch.android.rtc.ErrorType;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.messaging.MessageClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client of the in-process cloud. start() puts it in the cloud's table under its user id,
 * terminate() takes it out for good. Its fields are guarded by the cloud's monitor.
 */
public final class StandInSinchClient implements SinchClient {

    final SinchCloud cloud;
    final String userId;
    private final StandInCallClient callClient;
    private final StandInMessageClient messageClient;
    private final List<SinchClientListener> listeners = new CopyOnWriteArrayList<SinchClientListener>();
    /** Payloads relayed before start(): they ring this client once it has started. */
    private final List<String> pendingPayloads = new ArrayList<String>();
    private boolean supportCalling;
    private boolean supportMessaging;
    private boolean supportPush;
    private byte[] pushData;
    private boolean started;
    private boolean terminated;

    public StandInSinchClient(SinchCloud cloud, String userId) {
        this.cloud = cloud;
        this.userId = userId;
        this.callClient = new StandInCallClient(this);
        this.messageClient = new StandInMessageClient(this);
    }

    @Override
    public void setSupportCalling(boolean supportCalling) {
        synchronized (cloud) {
            this.supportCalling = supportCalling;
        }
    }

    @Override
    public void setSupportMessaging(boolean supportMessaging) {
        synchronized (cloud) {
            this.supportMessaging = supportMessaging;
        }
    }

    /** With push support on, the registered push data is published for this user id. */
    @Override
    public void setSupportPushNotifications(boolean supportPushNotifications) {
        synchronized (cloud) {
            this.supportPush = supportPushNotifications;
            publishPushData();
        }
    }

    /** No effect: the in-process cloud is always reachable. */
    @Override
    public void setSupportActiveConnectionInBackground(boolean supportActiveConnectionInBackground) {
    }

    /** No effect: a started client always gets its calls and messages directly. */
    @Override
    public void startListeningOnActiveConnection() {
    }

    /** No effect: a started client always gets its calls and messages directly. */
    @Override
    public void stopListeningOnActiveConnection() {
    }

    /** Empty or null data registers nothing. */
    @Override
    public void registerPushNotificationData(byte[] pushNotificationData) {
        synchronized (cloud) {
            if (pushNotificationData != null && pushNotificationData.length > 0) {
                this.pushData = pushNotificationData.clone();
                publishPushData();
            }
        }
    }

    private void publishPushData() {
        if (supportPush && pushData != null && userId != null) {
            cloud.setPushData(userId, pushData);
        }
    }

    @Override
    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    /** Ignored once started or terminated. Without a user id the start fails. */
    @Override
    public void start() {
        synchronized (cloud) {
            if (started || terminated) {
                return;
            }
            if (userId == null || userId.length() == 0) {
                final SinchError error = new Values.ErrorValue(ErrorType.OTHER,
                        "The Sinch client was built without a user id");
                cloud.post(new Runnable() {
                    @Override
                    public void run() {
                        for (SinchClientListener listener : listeners) {
                            listener.onClientFailed(StandInSinchClient.this, error);
                        }
                    }
                });
                return;
            }
            started = true;
            cloud.addStarted(this);
            cloud.post(new Runnable() {
                @Override
                public void run() {
                    for (SinchClientListener listener : listeners) {
                        listener.onClientStarted(StandInSinchClient.this);
                    }
                }
            });
            for (String payload : pendingPayloads) {
                cloud.relay(payload, this);
            }
            pendingPayloads.clear();
        }
    }

    @Override
    public boolean isStarted() {
        synchronized (cloud) {
            return started;
        }
    }

    /** Leaves the cloud for good; calls still going on for this client end with FAILURE. */
    @Override
    public void terminate() {
        synchronized (cloud) {
            if (terminated) {
                return;
            }
            terminated = true;
            pendingPayloads.clear();
            if (!started) {
                return;
            }
            started = false;
            cloud.removeStarted(this);
            callClient.endLiveCalls(new Values.ErrorValue(ErrorType.NETWORK,
                    "The Sinch client of user " + userId + " was terminated"));
            cloud.post(new Runnable() {
                @Override
                public void run() {
                    for (SinchClientListener listener : listeners) {
                        listener.onClientStopped(StandInSinchClient.this);
                    }
                }
            });
        }
    }

    @Override
    public CallClient getCallClient() {
        return callClient;
    }

    @Override
    public MessageClient getMessageClient() {
        return messageClient;
    }

    /**
     * A payload from onShouldSendPushNotification (a call id) rings this client if the call is
     * still ringing for its user; before start() it rings once the client has started. Other
     * payloads are ignored.
     */
    @Override
    public void relayRemotePushNotificationPayload(String payload) {
        synchronized (cloud) {
            if (terminated || payload == null) {
                return;
            }
            if (started) {
                cloud.relay(payload, this);
            } else {
                pendingPayloads.add(payload);
            }
        }
    }

    // The following are called with the cloud's monitor held.

    boolean supportsCalling() {
        return supportCalling;
    }

    boolean supportsMessaging() {
        return supportMessaging;
    }

    StandInCallClient callClient() {
        return callClient;
    }

    StandInMessageClient messageClient() {
        return messageClient;
    }

    /** Why this client cannot place a call (or send a message) now, or null if it can. */
    SinchError notReadyFor(boolean calling) {
        if (!started) {
            return new Values.ErrorValue(ErrorType.NETWORK,
                    "The Sinch client of user " + userId + " is not started");
        }
        if (calling ? !supportCalling : !supportMessaging) {
            return new Values.ErrorValue(ErrorType.CAPABILITY_MISSING, "The Sinch client of user "
                    + userId + " does not support " + (calling ? "calling" : "messaging"));
        }
        return null;
    }
}
