package com.calrovan.warmline.helper;

/**
 * Web backend endpoints, all under one BASE_URL (the local stand-in backend on a fixed port,
 * see stubs/). ANDROID_ID_URL ends in "android_id=" so callers append the ID directly;
 * CONTACTS_URL and gcmReloadURL are bare paths because callers append "?identifier=...".
 */
public class URLs {

    public static final String BASE_URL = "http://localhost:8089/";

    /** GET; the Android ID is appended as-is. Answers a LOGIN_JSON object. */
    public static final String ANDROID_ID_URL = BASE_URL + "device?android_id=";
    /** POST form mobile, password, android_id. Answers a LOGIN_JSON object. */
    public static final String LOGIN_URL = BASE_URL + "login";
    /** GET with "?identifier=N" appended. Answers a JSON array of CONTACTS_JSON objects. */
    public static final String CONTACTS_URL = BASE_URL + "contacts";
    /** POST form with CALL_RECORD_JSON keys. */
    public static final String CALL_RECORD_URL = BASE_URL + "call_record";
    /** POST form with MESSAGE_RECORD_JSON keys. */
    public static final String MESSAGE_RECORD_URL = BASE_URL + "message_record";
    /** POST form messageId, deliveredTime, deliveryStatus. */
    public static final String MESSAGE_RECORD_UPDATE_URL = BASE_URL + "message_record/update";

    /** POST form identifier; queues a "Reload" push. */
    public static final String gcmReloadURL = BASE_URL + "gcm/reload";
    /** POST form call_id, gcm_id, identifier; queues a "Call" push. */
    public static final String gcmCallURL = BASE_URL + "gcm/call";
    /** POST form identifier, gcm_id, message; queues a "Message" push. */
    public static final String gcmMessagingURL = BASE_URL + "gcm/message";
}
