package com.weldario.mark.service.worker;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.FavoriteManager;

/**
 * Maps a received saved link (category 1006): one without a notebook goes to the favorites
 * notebook 1010_1470585600008.
 */
public class FavoriteWorker {

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
        if (dbDataInfo.notebookId == null || dbDataInfo.notebookId.equals("")) {
            dbDataInfo.notebookId = FavoriteManager.FAVORITE_NOTEBOOK_ID;
        }
    }
}
