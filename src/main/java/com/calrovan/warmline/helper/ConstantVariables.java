/*
 * Holds shared string keys and tags for reloads, end causes, notifications and message bodies,
 * plus two integer call-type codes.
 */
package com.calrovan.warmline.helper;

public class ConstantVariables {

    public static final String KEY_RELOAD = "reload";
    public static final String KEY_END_CAUSE = "endCause";
    public static final String CALL = "Call";
    public static final String MESSAGE = "Message";
    public static final String NOTIFICATION = "Notification";
    public static final String RELOAD = "Reload";
    public static final String IDENTIFIER = "identifier";
    public static final String START_APP = "Start";

    public static final String KEY_NOTIFICATION_MESSAGE = "key_notification_message";
    public static final String KEY_NOTIFICATION_TITLE = "key_notification_title";

    /**
     * Call types: 0 is app-to-app and 1 is app-to-phone; any code that branches on them relies on
     * the two values staying different.
     */
    public static final int TYPE_APP_TO_APP = 0;
    public static final int TYPE_APP_TO_PHONE = 1;

    public static final String MESSAGE_BOYD = "message_body";
}
