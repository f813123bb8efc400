package com.weldario.mark.service.worker;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;

/**
 * Maps a received mark item (category 1007) into the mark table.
 */
public class MarkDataWorker {

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
        dbManager.getMarkDataDAO("").replaceData(dbDataInfo);
    }
}
