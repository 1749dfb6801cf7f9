/*
 * Checks that the whole string is an 11-digit number starting with 1, optionally prefixed by +86
 * or 86.
 */
package com.melnolix.android.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {

    /* 手机号判断 */
    public static boolean isPhoneNumber(String phone) {
        String str = "(((\\+86)|(86))?(1\\d{10}))";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(phone);
        return m.matches();
    }
}
