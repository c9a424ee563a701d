/*
 * Counts a null list as empty, the same as one without elements.
 */
package com.lorbera.framework.utils;

import java.util.List;

public class ArrayUtil {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
