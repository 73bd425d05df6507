// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc;

/** Entry point: hands out builders for in-process Sinch clients. */
public final class Sinch {

    /**
     * How long (ms) an unanswered call rings, counted from when it starts ringing (at the callee
     * or as a push request), before both sides end it with NO_ANSWER.
     */
    public static long ringTimeoutMillis = 30000;

    private Sinch() {
    }

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
