// Stand-in for the hybrid web engine's RomUtils: tells MIUI and Flyme (Meizu) systems apart, from android.os.Build values only.
package com.uzmap.pkg.util.system;

import android.os.Build;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RomUtils {

    private static final Pattern MIUI_VERSION = Pattern.compile("^V(\\d+)");

    public static boolean isMiui() {
        return contains(Build.MANUFACTURER, "xiaomi") || contains(Build.BRAND, "xiaomi")
                || contains(Build.BRAND, "redmi");
    }

    /** MIUI's major version, read from Build.VERSION.INCREMENTAL (e.g. "V12.5.1.0.RKHCNXM" gives 12); -1 when unknown. */
    public static int getMiuiVersion() {
        if (!isMiui() || Build.VERSION.INCREMENTAL == null) {
            return -1;
        }
        Matcher matcher = MIUI_VERSION.matcher(Build.VERSION.INCREMENTAL);
        if (!matcher.find()) {
            return -1;
        }
        try {
            return Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isMeizu() {
        return contains(Build.MANUFACTURER, "meizu") || contains(Build.BRAND, "meizu")
                || contains(Build.DISPLAY, "flyme");
    }

    private static boolean contains(String value, String part) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(part);
    }
}
