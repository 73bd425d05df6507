/*
 * Names the JSON keys of a message record; they line up with Msg's fields, except that the id,
 * body and status keys are spelled messageId, message and deliveryStatus.
 */
package com.calrovan.warmline.jsonTags;

public class MESSAGE_RECORD_JSON {

    public static final String MESSAGE_ID = "messageId";
    public static final String SENDER_IDENTIFIER = "senderIdentifier";
    public static final String RECEIVER_IDENTIFIER = "receiverIdentifier";
    public static final String SEND_TIME = "sendTime";
    public static final String DELIVERED_TIME = "deliveredTime";
    public static final String MESSAGE_BODY = "message";
    public static final String DELIVERED_STATUS = "deliveryStatus";
}
