/*
 * Writes info-level logs; a null message is logged as "null".
 */
package com.lorbera.framework.utils;

import android.util.Log;

/** Debug log. */
public class TLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
