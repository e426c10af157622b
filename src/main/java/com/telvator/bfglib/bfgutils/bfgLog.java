/*
 * Thin wrappers over android.util.Log. Each one passes the message through String.valueOf, so a
 * null message is logged as the text null. d and debug behave the same.
 */
package com.telvator.bfglib.bfgutils;

import android.util.Log;

public class bfgLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
