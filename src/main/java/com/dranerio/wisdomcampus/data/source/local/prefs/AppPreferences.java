/*
 * Reads and writes one push-notification flag in the app's default shared preferences; getPush
 * returns false until setPush has stored a value.
 */
package com.dranerio.wisdomcampus.data.source.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    public static boolean getPush(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("PUSH", false);
    }

    public static void setPush(Context context, boolean push) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("PUSH", push);
        // apply writes to disk in the background but updates memory at once, so a getPush right
        // after sees the new value.
        editor.apply();
    }
}
