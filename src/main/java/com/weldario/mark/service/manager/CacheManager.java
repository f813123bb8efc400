package com.weldario.mark.service.manager;

import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;

import java.io.File;
import java.io.FileInputStream;

/**
 * Turns a received data message into its data row and local files.
 */
public class CacheManager {

    /**
     * Reads the row from the attached dataId.json and copies the other attachments to
     * dir/dataId/; content links to a file of the same name now point there. Null when the
     * message has no such JSON file.
     */
    public static DbDataInfo extractMailToCache(String dir, ReceiveMailInfo receiveMailInfo) throws Exception {
        if (receiveMailInfo == null) {
            return null;
        }
        DbDataInfo dbDataInfo = null;
        for (File file : receiveMailInfo.attachments) {
            if (file.getName().equals(receiveMailInfo.subject + ".json")) {
                dbDataInfo = DbDataInfo.fromJSON(FileUtils.getJsonFromSD(file));
            }
        }
        if (dbDataInfo == null) {
            return null;
        }
        File filesDir = new File(dir, dbDataInfo.dataId);
        for (File file : receiveMailInfo.attachments) {
            if (file.getName().equals(receiveMailInfo.subject + ".json")) {
                continue;
            }
            File target = new File(filesDir, file.getName());
            FileUtils.saveStreamToFile(new FileInputStream(file), target);
            for (String path : dbDataInfo.getFilePaths()) {
                if (!path.contains("://") && FileUtils.getFileName(path).equals(file.getName())) {
                    dbDataInfo.content = dbDataInfo.content.replace(path, target.getAbsolutePath())
                            .replace(path.replace("/", "\\/"), target.getAbsolutePath().replace("/", "\\/"));
                }
            }
        }
        return dbDataInfo;
    }
}
