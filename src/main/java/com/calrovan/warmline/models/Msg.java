/*
 * Holds one chat message as plain strings: the sender and receiver identifiers, the send and
 * delivery times, the body and the delivery status. It also holds a string message ID, an int
 * direction and an int id. The seven-argument constructor sets the message ID, and the
 * six-argument one leaves it null; neither sets direction or id, so both start at 0 until their
 * setters run. It implements Serializable so instances can be written with Java serialization.
 */
package com.calrovan.warmline.models;

import java.io.Serializable;

public class Msg implements Serializable {

    /**
     * The version is pinned so that serialized instances still load after compatible edits; change
     * it only when older serialized forms must be rejected.
     */
    private static final long serialVersionUID = 1L;

    private String senderIdentifier;
    private String receiverIdentifier;
    /**
     * Times are kept as strings exactly as given, with no parsing or ordering check between the
     * send and delivery times.
     */
    private String sendTime;
    private String deliveredTime;
    private String messageBody;
    private String deliverStatus;

    /**
     * This field stays null unless the seven-argument constructor or setMessageID supplies it.
     */
    private String messageID;
    /**
     * No constants for direction values are defined here, so callers decide what each int means;
     * the default is 0.
     */
    private int direction;

    /**
     * This int id is separate from the string messageID and is set only through setId.
     */
    private int id;

    /**
     * Leaves every string null and both ints at 0, for objects that are filled in field by field
     * through the setters.
     */
    public Msg(){
    }

    public Msg(String messageID, String senderIdentifier, String receiverIdentifier, String sendTime, String deliveredTime, String messageBody, String deliverStatus) {
        this.messageID = messageID;
        this.senderIdentifier = senderIdentifier;
        this.receiverIdentifier = receiverIdentifier;
        this.sendTime = sendTime;
        this.deliveredTime = deliveredTime;
        this.messageBody = messageBody;
        this.deliverStatus = deliverStatus;
    }

    /**
     * This constructor is the same as the one above but without a message ID, which therefore
     * stays null.
     */
    public Msg(String senderIdentifier, String receiverIdentifier, String sendTime, String deliveredTime, String messageBody, String deliverStatus) {
        this.senderIdentifier = senderIdentifier;
        this.receiverIdentifier = receiverIdentifier;
        this.sendTime = sendTime;
        this.deliveredTime = deliveredTime;
        this.messageBody = messageBody;
        this.deliverStatus = deliverStatus;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    public void setSenderIdentifier(String senderIdentifier) {
        this.senderIdentifier = senderIdentifier;
    }

    public String getReceiverIdentifier() {
        return receiverIdentifier;
    }

    public void setReceiverIdentifier(String receiverIdentifier) {
        this.receiverIdentifier = receiverIdentifier;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getDeliveredTime() {
        return deliveredTime;
    }

    public void setDeliveredTime(String deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getDeliverStatus() {
        return deliverStatus;
    }

    public void setDeliverStatus(String deliverStatus) {
        this.deliverStatus = deliverStatus;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
