/*
 * Holds one call record as strings: the start, establish, end and progress times, the termination
 * cause, an error, and the caller and receiver identifiers. Only the implicit no-argument
 * constructor exists, so every field starts null and is filled through setters. Record has no
 * packet-count or status field, although CALL_RECORD_JSON names keys for both.
 */
package com.calrovan.warmline.models;

import java.io.Serializable;

public class Record implements Serializable{

    /**
     * The version is pinned so that serialized records still load after compatible field edits;
     * change it only to reject older forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Time strings are stored as given; nothing here checks that start comes before establish or
     * end.
     */
    private String startTime;
    private String establishTime;
    private String endTime;
    private String progressTime;
    /**
     * The cause and error are free text, and no fixed set of values is enforced here.
     */
    private String terminationCause;
    private String error;

    /**
     * These fields share their names with the CALL_RECORD_JSON keys callerIdentifier and
     * receiverIdentifier.
     */
    private String callerIdentifier;
    private String receiverIdentifier;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEstablishTime() {
        return establishTime;
    }

    public void setEstablishTime(String establishTime) {
        this.establishTime = establishTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getProgressTime() {
        return progressTime;
    }

    public void setProgressTime(String progressTime) {
        this.progressTime = progressTime;
    }

    public String getTerminationCause() {
        return terminationCause;
    }

    public void setTerminationCause(String terminationCause) {
        this.terminationCause = terminationCause;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCallerIdentifier() {
        return callerIdentifier;
    }

    public void setCallerIdentifier(String callerIdentifier) {
        this.callerIdentifier = callerIdentifier;
    }

    public String getReceiverIdentifier() {
        return receiverIdentifier;
    }

    public void setReceiverIdentifier(String receiverIdentifier) {
        this.receiverIdentifier = receiverIdentifier;
    }
}
