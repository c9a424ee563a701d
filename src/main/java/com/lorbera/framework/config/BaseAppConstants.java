package com.lorbera.framework.config;

import com.lorbera.framework.FrameworkLibManager;

import java.io.File;

public class BaseAppConstants {
    /** Folder for temporary images (camera shots, crops, compressed copies). */
    public static String getTempCachePath() {
        File dir = new File(FrameworkLibManager.getAppContext().getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
