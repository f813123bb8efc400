package com.weldario.mark.service.worker;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;

/**
 * Maps a received note (any category without its own worker). Notes are read from their data
 * row, which MailManager.mapMailToSQL writes, so nothing else is stored.
 */
public class NoteWorker {

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
        // the data row is all that note readers read
    }
}
