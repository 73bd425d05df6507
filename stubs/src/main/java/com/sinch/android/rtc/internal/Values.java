// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.internal;

import com.sinch.android.rtc.ErrorType;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The small immutable values handed to app listeners. */
final class Values {

    private Values() {
    }

    static final class ErrorValue implements SinchError {
        private final ErrorType type;
        private final String message;

        ErrorValue(ErrorType type, String message) {
            this.type = type;
            this.message = message;
        }

        @Override
        public ErrorType getErrorType() {
            return type;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return type + ": " + message;
        }
    }

    static final class PushPairValue implements PushPair {
        private final byte[] pushData;
        private final String pushPayload;

        PushPairValue(byte[] pushData, String pushPayload) {
            this.pushData = pushData.clone();
            this.pushPayload = pushPayload;
        }

        @Override
        public byte[] getPushData() {
            return pushData.clone();
        }

        @Override
        public String getPushPayload() {
            return pushPayload;
        }
    }

    static final class MessageValue implements Message {
        private final String messageId;
        private final String textBody;
        private final String senderId;
        private final List<String> recipientIds;
        private final long timestamp;

        MessageValue(String messageId, String textBody, String senderId, List<String> recipientIds,
                long timestamp) {
            this.messageId = messageId;
            this.textBody = textBody;
            this.senderId = senderId;
            this.recipientIds = Collections.unmodifiableList(new ArrayList<String>(recipientIds));
            this.timestamp = timestamp;
        }

        @Override
        public String getMessageId() {
            return messageId;
        }

        @Override
        public String getTextBody() {
            return textBody;
        }

        @Override
        public String getSenderId() {
            return senderId;
        }

        @Override
        public List<String> getRecipientIds() {
            return recipientIds;
        }

        @Override
        public Date getTimestamp() {
            return new Date(timestamp);
        }
    }

    static final class DeliveryInfoValue implements MessageDeliveryInfo {
        private final String messageId;
        private final String recipientId;
        private final long timestamp;

        DeliveryInfoValue(String messageId, String recipientId, long timestamp) {
            this.messageId = messageId;
            this.recipientId = recipientId;
            this.timestamp = timestamp;
        }

        @Override
        public String getMessageId() {
            return messageId;
        }

        @Override
        public String getRecipientId() {
            return recipientId;
        }

        @Override
        public Date getTimestamp() {
            return new Date(timestamp);
        }
    }

    static final class FailureInfoValue implements MessageFailureInfo {
        private final String messageId;
        private final String recipientId;
        private final SinchError error;

        FailureInfoValue(String messageId, String recipientId, SinchError error) {
            this.messageId = messageId;
            this.recipientId = recipientId;
            this.error = error;
        }

        @Override
        public String getMessageId() {
            return messageId;
        }

        @Override
        public String getRecipientId() {
            return recipientId;
        }

        @Override
        public SinchError getSinchError() {
            return error;
        }
    }
}
