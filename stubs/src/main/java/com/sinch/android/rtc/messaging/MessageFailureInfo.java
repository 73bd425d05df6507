// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.messaging;

import com.sinch.android.rtc.SinchError;

public interface MessageFailureInfo {

    String getMessageId();

    String getRecipientId();

    SinchError getSinchError();
}
