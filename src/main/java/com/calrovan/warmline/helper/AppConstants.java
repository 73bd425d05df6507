/*
 * Holds app-wide constants: identifier strings, the preferences file name, messaging credentials
 * and host, a fixed GMT offset and fragment codes.
 */
package com.calrovan.warmline.helper;

public class AppConstants {
	
	public static final String RECEIPENT_ID = "D";
	public static final String USER_ID = "E";
	public static String APP_PREFS_NAME = "app_preferences";

	public static  final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	public static final String ENVIRONMENT = "sandbox.sinch.com";

    public static final String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";

	public static final String TIME_ZONE_NEPAL  = "GMT+05:45";

    /**
     * The two fragment codes must differ so that callers can tell the two sources apart.
     */
    public static final int CALL_FRAGMENT = 1;
    public static final int CHAT_FRAGMENT = 2;

}
