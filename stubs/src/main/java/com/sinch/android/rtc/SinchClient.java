// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.messaging.MessageClient;

public interface SinchClient {

    void setSupportCalling(boolean supportCalling);

    void setSupportMessaging(boolean supportMessaging);

    void setSupportPushNotifications(boolean supportPushNotifications);

    void setSupportActiveConnectionInBackground(boolean supportActiveConnectionInBackground);

    void startListeningOnActiveConnection();

    void stopListeningOnActiveConnection();

    void registerPushNotificationData(byte[] pushNotificationData);

    void addSinchClientListener(SinchClientListener listener);

    void start();

    boolean isStarted();

    void terminate();

    CallClient getCallClient();

    MessageClient getMessageClient();

    void relayRemotePushNotificationPayload(String payload);
}
