/*
 * Runs a Sinch client with messaging and push support for the user identifier it is started with,
 * and exposes that client to bound components through SinchMessagingServiceInterface. A start
 * command builds and starts a client only when none exists. The client listener stores the
 * MessageClient once the client has started; before that, sending and listener changes do nothing.
 * If the client fails, it is terminated and cleared, so the next start command or startClient call
 * builds a new one.
 */
package com.calrovan.rasline.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calrovan.rasline.StartingActivity;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.WritableMessage;

public class SinchMessagingService extends Service {

	public static final String APP_KEY = "YOUR_SINCH_APP_KEY";
	public static final String APP_SECRET = "YOUR_SINCH_APP_SECRET";
	public static final String ENVIRONMENT = "clientapi.sinch.com";
	private static final String TAG = SinchMessagingService.class.getSimpleName();

	/**
	 * Identifier from the latest start command, passed to startSinchClient as the Sinch user id.
	 */
	private String identifier;
	/**
	 * Holds one listener at a time; setStartListener replaces it, and it may be null.
	 */
	private StartFailedListener mListener;
	private final SinchMessagingServiceInterface serviceInterface = new SinchMessagingServiceInterface();
    private SinchClient sinchClient = null;
	private MessageClient messageClient = null;

    /**
     * GCM registration id read in onCreate from preferences named after StartingActivity; it is
     * registered with the client as push data.
     */
    private String regId;

	public SinchMessagingService() {

	}

    @Override
    public void onCreate() {
        super.onCreate();
        regId = getGCMPreferences(getApplicationContext()).getString(
                "registration_id", "");
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart after the process died comes with a null intent; the stored identifier is the
		// one StartingActivity passed.
		identifier = intent != null ? intent.getStringExtra("key_identifier")
				: new SharedPreferencesManager(getApplicationContext()).getString(PreferenceTags.IDENTIFIER);

		startSinchClient(identifier);
		return super.onStartCommand(intent, flags, startId);

	}

	public void startSinchClient(String userName) {

        // An existing client is kept as it is, so a later call with another userName has no effect
        // until the client has been terminated and cleared.
        if(sinchClient == null){
            sinchClient = Sinch.getSinchClientBuilder().context(getApplicationContext())
                    .userId(userName).applicationKey(APP_KEY).applicationSecret(APP_SECRET)
                    .environmentHost(ENVIRONMENT).build();

            sinchClient.setSupportMessaging(true);
            sinchClient.startListeningOnActiveConnection();
            sinchClient.setSupportActiveConnectionInBackground(true);
            sinchClient.setSupportPushNotifications(true);
            sinchClient.registerPushNotificationData(regId.getBytes());

            sinchClient.addSinchClientListener(new MySinchClientListener());
            sinchClient.start();
        }

	}

	private boolean isSinchClientStarted() {
		return sinchClient != null && sinchClient.isStarted();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return serviceInterface;
	}

	/**
	 * Drops the message while messageClient is null, which it stays until onClientStarted sets it.
	 */
	public void sendMessage(String recipientUserId, String textBody) {
		if (messageClient != null) {
			WritableMessage message = new WritableMessage(recipientUserId,
					textBody);
			messageClient.send(message);
		}
	}

	public void addMessageClientListener(MessageClientListener listener) {
		if (messageClient != null) {
			messageClient.addMessageClientListener(listener);
		}
	}

	public void removeMessageClientListener(MessageClientListener listener) {
		if (messageClient != null) {
			messageClient.removeMessageClientListener(listener);
		}
	}

	@Override
	public void onDestroy() {
		// The client goes with the service: it stops listening and leaves the Sinch cloud.
		if (sinchClient != null) {
			sinchClient.terminate();
			sinchClient = null;
		}
		super.onDestroy();
	}

    /**
     * Preferences file named after StartingActivity's simple name, private to this app.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(StartingActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }





/**
 * Binder returned from onBind; each method forwards to the enclosing service, so all bound callers
 * share one client.
 */
public class SinchMessagingServiceInterface extends Binder {
	public void sendMessage(String recipientUserId, String textBody) {
		SinchMessagingService.this.sendMessage(recipientUserId, textBody);
	}

	public void addMessageClientListener(MessageClientListener listener) {
		SinchMessagingService.this.addMessageClientListener(listener);
	}

	public void removeMessageClientListener(MessageClientListener listener) {
		SinchMessagingService.this.removeMessageClientListener(listener);
	}

	public boolean isSinchClientStarted() {
		return SinchMessagingService.this.isSinchClientStarted();
	}

	public void startClient(String userName) {
		SinchMessagingService.this.startSinchClient(userName);
	}

	/**
	 * Listening is switched only on a started client; before that both calls do nothing.
	 */
	public void startListening() {
		if (SinchMessagingService.this.isSinchClientStarted()) {
			sinchClient.startListeningOnActiveConnection();
		}
	}

	public void stopListening() {
		if (SinchMessagingService.this.isSinchClientStarted()) {
			sinchClient.stopListeningOnActiveConnection();
		}
	}

	/**
	 * The listener has to be set before the client starts, or the start or failure result passes
	 * without it.
	 */
	public void setStartListener(StartFailedListener listener) {
		mListener = listener;
	}

}



/**
 * Callbacks for the outcome of a client start, called from MySinchClientListener.
 */
public interface StartFailedListener {

	void onStartFailed(SinchError error);

	void onStarted();

}



/**
 * Receives the client's lifecycle events and keeps the service's client fields in step with them.
 */
private class MySinchClientListener implements SinchClientListener {

	@Override
	public void onClientFailed(SinchClient client, SinchError error) {
		if (mListener != null) {
			SinchMessagingService.this.mListener.onStartFailed(error);
		}
		// Terminated and cleared so that startSinchClient builds a fresh client the next time it
		// runs.
		SinchMessagingService.this.sinchClient.terminate();
		SinchMessagingService.this.sinchClient = null;
        Log.i(TAG, "CLIENT FAILED");
	}

	@Override
	public void onClientStarted(SinchClient client) {
		// messageClient is set before the listener runs, so a send from onStarted goes out.
		SinchMessagingService.this.messageClient = client.getMessageClient();
		if (mListener != null) {
			SinchMessagingService.this.mListener.onStarted();
		}
		// Listening on the active connection is switched on again here, once the client is up.
		client.startListeningOnActiveConnection();

		Log.d(TAG, "SinchClient started");
	}

	@Override
	public void onClientStopped(SinchClient client) {
		Log.d(TAG, "SinchClient stopped");
	}

	@Override
	public void onLogMessage(int level, String area, String message) {
	}

	@Override
	public void onRegistrationCredentialsRequired(SinchClient client,
			ClientRegistration clientRegistration) {
	}

}

}
