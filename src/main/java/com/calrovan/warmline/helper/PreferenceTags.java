/*
 * Holds the string keys for stored device, login, profile and first-run values; every key string
 * is distinct, so no two settings share a slot.
 */
package com.calrovan.warmline.helper;

public class PreferenceTags {

    public static String KEY_DEVICE = "device";

    public static String KEY_DEVICE_REGISTERED = "device_registered";

    public static String KEY_DEVICE_ID = "device_id";

    public static String KEY_LOGGED_IN = "logged_in";

    public static String KEY_FULLNAME = "fullname";

    public static String KEY_DISTRICT_NAME = "districtname";

    public static String KEY_LEVEL = "level";

    public static String FR =  "fr";

    public static String IDENTIFIER= "identifier";

    public static String KEY_RECEIVER_FULLNAME = "receivername";

    /**
     * These are two separate first-run flags, one general and one for messaging, so each can be
     * set or cleared on its own.
     */
    public static String KEY_FIRST_RUN = "key_first_run";

    public static String KEY_FIRST_RUN_MESSAGING = "key_first_run_messaging";

}
