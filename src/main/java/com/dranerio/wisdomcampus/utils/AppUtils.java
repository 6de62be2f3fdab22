/*
 * Reads the installed app's versionCode from the package manager.
 */
package com.dranerio.wisdomcampus.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 当前安装的 versionCode
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 is returned when the package manager cannot find this app's own package.
            return -1;
        }
    }
}
