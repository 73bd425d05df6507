package com.calrovan.warmline.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings and booleans in the private preferences named AppConstants.APP_PREFS_NAME. A missing
 * string reads as "" (never null, callers call equals on it), a missing boolean as false.
 */
public class SharedPreferencesManager {

    private SharedPreferences sharedPreferences;

    public SharedPreferencesManager(Context context) {
        sharedPreferences = context.getSharedPreferences(AppConstants.APP_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void saveBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }
}
