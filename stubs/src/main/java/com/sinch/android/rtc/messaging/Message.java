// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.messaging;

import java.util.Date;
import java.util.List;

/** A message as sent: the sender and each recipient see the same id, text and timestamp. */
public interface Message {

    String getMessageId();

    String getTextBody();

    String getSenderId();

    List<String> getRecipientIds();

    /** When it was sent. */
    Date getTimestamp();
}
