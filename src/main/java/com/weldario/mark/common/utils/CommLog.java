/*
 * Thin wrappers over android.util.Log debug and error output, under the tag "mark" unless a tag is
 * given.
 */
package com.weldario.mark.common.utils;

import android.util.Log;

/**
 * Log output under one tag.
 */
public class CommLog {
    private static final String TAG = "mark";

    public static void d(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
