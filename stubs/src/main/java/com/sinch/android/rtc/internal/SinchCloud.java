// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The "Sinch cloud" of the app process: the started clients by user id, the push data each user id
 * registered, and the calls still going on. There is one per Application object, which in an app is
 * one per process (and under Robolectric one per test, so tests do not see each other's clients).
 *
 * The cloud's monitor guards its state and that of its clients and calls. Every callback to app
 * listeners is posted to the main looper, never made inside the app's own call.
 */
public final class SinchCloud {

    private static final Map<Context, SinchCloud> CLOUDS = new WeakHashMap<Context, SinchCloud>();

    public static SinchCloud of(Context context) {
        Context application = context.getApplicationContext();
        if (application == null) {
            application = context;
        }
        synchronized (CLOUDS) {
            SinchCloud cloud = CLOUDS.get(application);
            if (cloud == null) {
                cloud = new SinchCloud();
                CLOUDS.put(application, cloud);
            }
            return cloud;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Wall-clock time at elapsedRealtime 0: times follow SystemClock, which tests can advance. */
    private final long epochAtBoot = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    private final Map<String, List<StandInSinchClient>> startedClients =
            new HashMap<String, List<StandInSinchClient>>();
    private final Map<String, byte[]> pushData = new HashMap<String, byte[]>();
    private final Map<String, CallSession> liveCalls = new HashMap<String, CallSession>();

    private SinchCloud() {
    }

    /** ms since the epoch. */
    long now() {
        return epochAtBoot + SystemClock.elapsedRealtime();
    }

    /**
     * Signalling crosses the network: a callback arrives this long after the call that caused it,
     * so a listener that a screen adds right after placing or receiving a call still hears it.
     */
    static final long LATENCY_MILLIS = 100;

    void post(Runnable task) {
        mainHandler.postDelayed(task, LATENCY_MILLIS);
    }

    void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    void cancel(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    synchronized void addStarted(StandInSinchClient client) {
        List<StandInSinchClient> clients = startedClients.get(client.userId);
        if (clients == null) {
            clients = new ArrayList<StandInSinchClient>();
            startedClients.put(client.userId, clients);
        }
        clients.add(client);
    }

    synchronized void removeStarted(StandInSinchClient client) {
        List<StandInSinchClient> clients = startedClients.get(client.userId);
        if (clients != null) {
            clients.remove(client);
            if (clients.isEmpty()) {
                startedClients.remove(client.userId);
            }
        }
    }

    /** The started clients of userId that support calling (or messaging), except one. */
    synchronized List<StandInSinchClient> startedClients(String userId, boolean calling,
            StandInSinchClient except) {
        List<StandInSinchClient> found = new ArrayList<StandInSinchClient>();
        List<StandInSinchClient> clients = startedClients.get(userId);
        if (clients != null) {
            for (StandInSinchClient client : clients) {
                if (client != except && (calling ? client.supportsCalling() : client.supportsMessaging())) {
                    found.add(client);
                }
            }
        }
        return found;
    }

    /** Kept after the client that registered it has terminated. */
    synchronized void setPushData(String userId, byte[] data) {
        pushData.put(userId, data.clone());
    }

    /** null if userId never registered push data. */
    synchronized byte[] pushData(String userId) {
        byte[] data = pushData.get(userId);
        return data == null ? null : data.clone();
    }

    synchronized void addLiveCall(CallSession call) {
        liveCalls.put(call.callId, call);
    }

    synchronized void removeLiveCall(CallSession call) {
        liveCalls.remove(call.callId);
    }

    /** A push payload names a call id: ring that client if the call is still ringing for its user. */
    synchronized void relay(String payload, StandInSinchClient client) {
        CallSession call = liveCalls.get(payload);
        if (call != null) {
            call.relayTo(client);
        }
    }
}
