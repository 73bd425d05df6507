/*
 * Names the JSON keys of a call record: four timestamps, the termination cause, sent and received
 * packet counts, an error, both party identifiers and a status.
 */
package com.calrovan.warmline.jsonTags;

public class CALL_RECORD_JSON {

    /**
     * The four time keys are spelled the same as the matching fields in Record.
     */
    public static String START_TIME = "startTime";
    public static String END_TIME = "endTime";
    public static String PROGRESS_TIME = "progressTime";
    public static String ESTABLISH_TIME = "establishTime";
    public static String TERMINATION_CAUSE = "terminationCause";
    public static String PACKET_SENT = "packetSent";
    public static String PACKET_RECEIVED = "packetReceived";
    public static String ERROR = "error";
    public static String CALLER_IDENTIFIER = "callerIdentifier";
    public static String RECEIVER_IDENTIFIER = "receiverIdentifier";
    public static String STATUS = "status";

}
