/*
 * Checks an email by pattern and passes mobile numbers to ValidateUtil; null fails both.
 */
package com.lorbera.framework.utils;

public class Utils {
    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isMobileNO(String str) {
        return ValidateUtil.validateMobileNO(str);
    }
}
