/*
 * Thin wrappers over android.util.Log. The one-argument overloads use the fixed tag
 * "wisdomcampus"; the others take the caller's tag.
 */
package com.dranerio.wisdomcampus.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "wisdomcampus";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }
}
