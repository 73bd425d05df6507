// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NONE,
    /** The callee hung up while it rang. */
    DENIED,
    /** Nobody answered within Sinch.ringTimeoutMillis. */
    NO_ANSWER,
    /** The call could not be set up or its client went away; see CallDetails.getError(). */
    FAILURE,
    /** Either side hung up an established call. */
    HUNG_UP,
    /** The caller hung up before an answer, or another client of the callee answered. */
    CANCELED,
    /** Never reported by the stand-in (unanswered calls end with NO_ANSWER); kept for the app. */
    TIMEOUT
}
