// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.calling;

/** One side of a call: the caller and the callee each hold their own Call with the same id. */
public interface Call {

    String getCallId();

    String getRemoteUserId();

    CallState getState();

    CallDetails getDetails();

    void addCallListener(CallListener listener);

    /** Callee side only, while the call rings; otherwise ignored. */
    void answer();

    /** Ends the call on both sides; ignored once this side has ended. */
    void hangup();
}
