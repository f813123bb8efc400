package com.weldario.mark.common.utils;

import java.io.File;

/**
 * Where the app writes its local log files.
 */
public class LocalLogManager {
    public static String getLogPath() {
        File dir = new File(CommUtils.getContext().getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
