package com.calrovan.rasline.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calrovan.rasline.StartingActivity;
import com.calrovan.warmline.helper.AppConstants;
import com.calrovan.warmline.helper.GlobalState;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.rasline.receivers.IncomingCallReceiver;
import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;

/**
 * Holds the calling client of the process. The client lives in GlobalState.sinchClient, so every
 * instance of this service (started or bound) places, finds and rings the same calls. Incoming
 * calls are handed to IncomingCallReceiver.
 */
public class SinchService extends Service {

    private static final String TAG = SinchService.class.getSimpleName();

    private final SinchServiceInterface serviceInterface = new SinchServiceInterface();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started by StartingActivity, BootService and the like. A restart after the process
        // died comes with a null intent; the identifier is read from the preferences either way.
        startClientForStoredIdentifier();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceInterface;
    }

    /**
     * Builds and starts the client for this identifier. Does nothing if a client already exists or
     * the identifier is empty.
     */
    private void startClient(String identifier) {
        if (GlobalState.sinchClient != null) {
            return;
        }
        if (identifier == null || identifier.isEmpty()) {
            Log.i(TAG, "NO IDENTIFIER, CLIENT NOT STARTED");
            return;
        }

        // The registration id StartingActivity stored; its bytes are this user's push data.
        String regId = getGCMPreferences(getApplicationContext()).getString("registration_id", "");

        SinchClient sinchClient = Sinch.getSinchClientBuilder().context(getApplicationContext())
                .userId(identifier).applicationKey(AppConstants.APP_KEY)
                .applicationSecret(AppConstants.APP_SECRET)
                .environmentHost(AppConstants.ENVIRONMENT).build();

        sinchClient.setSupportCalling(true);
        sinchClient.setSupportPushNotifications(true);
        sinchClient.startListeningOnActiveConnection();
        if (!regId.isEmpty()) {
            sinchClient.registerPushNotificationData(regId.getBytes());
        }

        sinchClient.addSinchClientListener(new MySinchClientListener());
        sinchClient.getCallClient().addCallClientListener(new SinchCallClientListener());

        GlobalState.sinchClient = sinchClient;
        sinchClient.start();
        Log.i(TAG, "CLIENT STARTED FOR " + identifier);
    }

    private void startClientForStoredIdentifier() {
        SharedPreferencesManager spm = new SharedPreferencesManager(getApplicationContext());
        startClient(spm.getString(PreferenceTags.IDENTIFIER));
    }

    private void stopClient() {
        if (GlobalState.sinchClient != null) {
            GlobalState.sinchClient.terminate();
            GlobalState.sinchClient = null;
        }
    }

    /**
     * Starts the client for the stored identifier first if none exists, so a call can be placed
     * after stopClient. Null only when no identifier is stored.
     */
    private Call callUser(String userId) {
        if (GlobalState.sinchClient == null) {
            startClientForStoredIdentifier();
        }
        if (GlobalState.sinchClient == null) {
            return null;
        }
        return GlobalState.sinchClient.getCallClient().callUser(userId);
    }

    /**
     * Null when there is no client or the client never had this call.
     */
    private Call getCall(String callId) {
        if (GlobalState.sinchClient == null) {
            return null;
        }
        return GlobalState.sinchClient.getCallClient().getCall(callId);
    }

    private void relayRemotePushNotificationPayload(String payload) {
        if (GlobalState.sinchClient == null) {
            startClientForStoredIdentifier();
        }
        if (GlobalState.sinchClient == null) {
            Log.i(TAG, "NO CLIENT, PUSH NOT RELAYED");
            return;
        }
        GlobalState.sinchClient.relayRemotePushNotificationPayload(payload);
    }

    /**
     * Reads the private preferences file named after StartingActivity's simple name, where
     * StartingActivity keeps the GCM registration id.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(StartingActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Gives the service itself, as SplashScreenActivity's connection reads it.
     */
    public class MyBinder extends Binder {

        public SinchService getService() {
            return SinchService.this;
        }
    }

    /**
     * Binder handed to bound clients. Each call forwards to the enclosing service. It is also a
     * MyBinder, so a connection may cast the same binder to either.
     */
    public class SinchServiceInterface extends MyBinder {

        public void startClient(String identifier) {
            SinchService.this.startClient(identifier);
        }

        public void stopClient() {
            SinchService.this.stopClient();
        }

        public Call callUser(String userId) {
            return SinchService.this.callUser(userId);
        }

        public Call getCall(String callId) {
            return SinchService.this.getCall(callId);
        }

        public void relayRemotePushNotificationPayload(String payload) {
            SinchService.this.relayRemotePushNotificationPayload(payload);
        }
    }

    private class MySinchClientListener implements SinchClientListener {

        @Override
        public void onClientFailed(SinchClient client, SinchError error) {
            Log.i(TAG, "CLIENT FAILED");
            // The failed client is terminated and cleared so the next startClient builds a new one.
            client.terminate();
            if (GlobalState.sinchClient == client) {
                GlobalState.sinchClient = null;
            }
        }

        @Override
        public void onClientStarted(SinchClient client) {
            Log.i(TAG, "SinchClient started");
        }

        @Override
        public void onClientStopped(SinchClient client) {
            Log.i(TAG, "SinchClient stopped");
        }

        @Override
        public void onLogMessage(int level, String area, String message) {
        }

        @Override
        public void onRegistrationCredentialsRequired(SinchClient client, ClientRegistration clientRegistration) {
        }
    }

    private class SinchCallClientListener implements CallClientListener {

        @Override
        public void onIncomingCall(CallClient callClient, Call call) {
            Log.i(TAG, "INCOMING CALL " + call.getCallId());
            // Explicit broadcast: the receiver opens the incoming call screen with this id.
            Intent intent = new Intent(getApplicationContext(), IncomingCallReceiver.class);
            intent.putExtra("CALL_ID", call.getCallId());
            getApplicationContext().sendBroadcast(intent);
        }
    }
}
