// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.messaging;

public interface MessageClient {

    void addMessageClientListener(MessageClientListener listener);

    void removeMessageClientListener(MessageClientListener listener);

    /** Gives the message a new id; the outcome comes via MessageClientListener. */
    void send(WritableMessage message);
}
