package com.weldario.mark.common.file;

import java.io.File;
import java.io.Serializable;

/**
 * A file named by its folder (filepath) and its name (filename). filepath may also be a remote
 * folder such as "oss://bucket/dir/", which ends with the separator.
 */
public class FileInfo implements Serializable {
    public String filename = "";
    public String filepath = "";

    /** Splits a full path into its folder and its name. */
    public void setFile(String path) {
        int index = path.lastIndexOf('/');
        filepath = index < 0 ? "" : path.substring(0, index);
        filename = path.substring(index + 1);
    }

    public String getPathFilename() {
        if (filepath.equals("") || filepath.endsWith("/")) {
            return filepath + filename;
        }
        return filepath + File.separator + filename;
    }
}
