package com.weldario.mark.service.manager;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.manager.DBManager;

/**
 * The tag rows of a data item.
 */
public class TagManager {

    /** Replaces the data's tag rows with its tags (comma separated). */
    public static void addDataTag(DBManager dbManager, DbDataInfo dbDataInfo) {
        dbManager.getDataTagDAO("").deleteDataById(dbDataInfo.dataId);
        if (dbDataInfo.tags == null) {
            return;
        }
        for (String tag : dbDataInfo.tags.split(",")) {
            if (!tag.trim().equals("")) {
                dbManager.getDataTagDAO("").addData(dbDataInfo.dataId, tag.trim());
            }
        }
    }
}
