// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc;

public interface SinchError {

    ErrorType getErrorType();

    String getMessage();
}
