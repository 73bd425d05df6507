/*
 * Names the JSON keys of a push message: identifier, GCM id, message text and call id.
 */
package com.calrovan.warmline.jsonTags;

public class GCM_MESSAGING_JSON {

    public static String IDENTIFIER = "identifier";
    public static String GCM_ID = "gcm_id";
    public static String MESSAGE = "message";
    public static String CALL_ID = "call_id";
}
