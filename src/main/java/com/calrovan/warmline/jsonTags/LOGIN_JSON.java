/*
 * Names the JSON keys of a login payload: status, full name, district name, level, identifier and
 * device id.
 */
package com.calrovan.warmline.jsonTags;

public class LOGIN_JSON {

    public static String STATUS = "status";
    public static String FULLNAME = "fullname";
    public static String DISTRICT_NAME = "district_name";
    public static String LEVEL = "level";
    public static String IDENTIFIER = "identifier";
    public static String DEVICE_ID = "device_id";
}
