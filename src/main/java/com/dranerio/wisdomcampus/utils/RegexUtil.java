/*
 * Whole-string checks for passwords and mainland mobile numbers; null input returns false instead
 * of throwing.
 */
package com.dranerio.wisdomcampus.utils;

import java.util.regex.Pattern;

public class RegexUtil {
    /**
     * 6-16 位字母或者数字，区分大小写
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPassword(CharSequence input) {
        return input != null && PASSWORD.matcher(input).matches();
    }

    public static boolean isMobileExact(CharSequence input) {
        return input != null && MOBILE_EXACT.matcher(input).matches();
    }
}
