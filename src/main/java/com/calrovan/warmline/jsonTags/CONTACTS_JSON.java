package com.calrovan.warmline.jsonTags;

public class CONTACTS_JSON {

    /**
     * Names the JSON keys of a contact entry: id, identifier, mobile number, full name and level.
     */
    public static String JSON_ID = "id";
    public static String IDENTIFIER = "identifier";
    public static String MOBILE = "mobile";
    public static String FULL_NAME = "fullname";
    public static String LEVEL = "level";
}
