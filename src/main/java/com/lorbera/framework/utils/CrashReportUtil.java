package com.lorbera.framework.utils;

import com.tencent.bugly.crashreport.CrashReport;

/** Reports a caught problem to the crash service (Bugly; it only logs while not initialised). */
public class CrashReportUtil {
    public static void postCatchedException(String msg) {
        postCatchedException(new Exception(msg));
    }

    public static void postCatchedException(Throwable throwable) {
        TLog.i("CrashReportUtil", String.valueOf(throwable));
        try {
            CrashReport.postCatchedException(throwable);
        } catch (Throwable ignored) {
        }
    }
}
