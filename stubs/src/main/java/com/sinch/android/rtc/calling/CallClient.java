// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.calling;

public interface CallClient {

    void addCallClientListener(CallClientListener listener);

    void removeCallClientListener(CallClientListener listener);

    /** Returns the new outgoing call at once (state INITIATING); progress comes via CallListener. */
    Call callUser(String userId);

    /** This client's side of the call with that id, or null if this client never had it. */
    Call getCall(String callId);
}
