/*
 * Holds one call-log entry as plain fields behind getters and setters that copy values in and out
 * without checks, so a string stays null until it is set.
 */
package com.calrovan.warmline.models;

import java.io.Serializable;

/**
 * One row of the calls table. Passed to CallDetailsActivity as a Serializable extra; the int
 * flags stay 0 until set.
 */
public class CallItem implements Serializable {

    /**
     * Pinned so the serialized form keeps one id. Left to Java, the id is computed from the
     * class's members, and a mismatch on reading makes deserialization throw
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
     * Kept exactly as the caller's string, unparsed, so its format is whatever the setter was
     * given.
     */
    private String time;
    private int missedCallFlag;
    private String level;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJsonID(String jsonID) {
        this.jsonID = jsonID;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
