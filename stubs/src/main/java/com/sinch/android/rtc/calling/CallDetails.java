// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.calling;

import com.sinch.android.rtc.SinchError;

public interface CallDetails {

    /** NONE until the call has ended. */
    CallEndCause getEndCause();

    /** Why the call failed (end cause FAILURE), else null. */
    SinchError getError();

    /** ms since the epoch when this side's Call came to be (callUser, or the incoming call). */
    long getStartedTime();

    /** ms since the epoch when the call was answered, 0 if it never was. */
    long getEstablishedTime();

    /** ms since the epoch when the call ended, 0 while it has not. */
    long getEndedTime();

    /** Whole seconds from establishment to the end (or to now while established), 0 if never established. */
    int getDuration();
}
