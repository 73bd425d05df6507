/*
 * A plain serializable bean whose accessors copy values in and out without checks, so any string
 * that is not set stays null. It carries call fields (IOCallFlag, missedCallFlag) alongside chat
 * fields (messageDirection, message). CallJobs builds one with only the identifier and full name
 * set and passes it as the KEY_USER extra, so the other fields arrive null or 0.
 */
package com.calrovan.warmline.models;

import java.io.Serializable;

/**
 * A contact as the contacts, m and calls tables and the contacts JSON hold it. Passed between
 * screens as a Serializable extra; the int flags stay 0 until set.
 */
public class User implements Serializable {

    /**
     * Pinned so an object written into an intent extra reads back under the same id. Otherwise
     * Java derives the id from the members, and a change to them makes reading throw
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String jsonID;
    private String mobile;
    private String fullName;
    private String identifier;
    private int IOCallFlag;
    /**
     * Stored as given, with no parsing or format check.
     */
    private String time;
    private int missedCallFlag;
    private int messageDirection;
    private String level;

    /**
     * Never set anywhere, so ChatsAdapter gets null and shows its placeholder and no text.
     */
    private String profilePic;
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJsonID() {
        return jsonID;
    }

    public void setJsonID(String jsonID) {
        this.jsonID = jsonID;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getIOCallFlag() {
        return IOCallFlag;
    }

    public void setIOCallFlag(int IOCallFlag) {
        this.IOCallFlag = IOCallFlag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMissedCallFlag() {
        return missedCallFlag;
    }

    public void setMissedCallFlag(int missedCallFlag) {
        this.missedCallFlag = missedCallFlag;
    }

    public int getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(int messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getMessage() {
        return message;
    }
}
