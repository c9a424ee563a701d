/*
 * Counts null, empty and whitespace-only strings as empty.
 */
package com.lorbera.framework.utils;

public class StringUtils {
    public static boolean isStringEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
