// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.messaging;

import java.util.Collections;
import java.util.List;

/** A text to one recipient, to hand to MessageClient.send. */
public class WritableMessage {

    private final String recipientUserId;
    private final String textBody;

    public WritableMessage(String recipientUserId, String textBody) {
        this.recipientUserId = recipientUserId;
        this.textBody = textBody;
    }

    public List<String> getRecipientIds() {
        return Collections.singletonList(recipientUserId);
    }

    public String getTextBody() {
        return textBody;
    }
}
