package com.weldario.mark.common.file;

import com.weldario.mark.common.utils.CommUtils;

import java.io.File;

/**
 * Folders shared by all users: dataCacheDir holds data JSON files and mail attachments while
 * they are built or extracted.
 */
public class GlobalFileAccessor {
    private static GlobalFileAccessor instance;

    public File dataCacheDir;

    public static synchronized GlobalFileAccessor getInstance() {
        File dir = new File(CommUtils.getContext().getCacheDir(), "data");
        if (instance == null || !instance.dataCacheDir.equals(dir)) {
            instance = new GlobalFileAccessor();
            instance.dataCacheDir = dir;
        }
        dir.mkdirs();
        return instance;
    }
}
