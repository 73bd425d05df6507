// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc;

public enum ErrorType {
    /** The client has no connection to the cloud: not started, or terminated. */
    NETWORK,
    /** The client was not set up for the feature used (calling or messaging). */
    CAPABILITY_MISSING,
    /** Anything else, e.g. a recipient that is neither online nor reachable by push. */
    OTHER
}
