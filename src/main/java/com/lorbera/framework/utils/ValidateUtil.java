package com.lorbera.framework.utils;

/** Checks of what the user types. */
public class ValidateUtil {
    public static boolean isEmpty(String str) {
        return StringUtils.isStringEmpty(str);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean validateMobileNO(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** A new password: 6 to 16 letters and digits. */
    public static boolean validatePassword(String pwd) {
        return pwd != null && pwd.matches("[0-9A-Za-z]{6,16}");
    }

    /** At login only the length is checked: at least 6 characters. */
    public static boolean validatePasswordInLogin(String pwd) {
        return pwd != null && pwd.length() >= 6;
    }
}
