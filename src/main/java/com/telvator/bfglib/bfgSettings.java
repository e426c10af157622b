/*
 * initializeWithContext must run before any other method; until then preferences is null and every
 * call throws.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persistent settings, kept in SharedPreferences.
 */
public class bfgSettings {

    private static SharedPreferences preferences;

    public static void initializeWithContext(Context context) {
        preferences = context.getSharedPreferences("bfgSettings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    static boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Booleans are stored as booleans and everything else as its toString text, so an Integer 5
     * comes back through getString as "5". A null value removes the key. commit writes to disk
     * before it returns, which blocks the calling thread.
     */
    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }
}
