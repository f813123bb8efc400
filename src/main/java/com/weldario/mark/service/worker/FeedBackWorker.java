package com.weldario.mark.service.worker;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;

/**
 * Maps a received feedback answer (category 1004): a new answer, or a changed one, counts
 * once more in the preference "feedBackUnreadCount".
 */
public class FeedBackWorker {

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
        DbDataInfo old = dbManager.getDataDAO("").findDataById(dbDataInfo.dataId);
        if (old == null || old.updateTime != dbDataInfo.updateTime) {
            CommUtils.savePreference("feedBackUnreadCount", CommUtils.getPreferenceInt("feedBackUnreadCount", 0) + 1);
        }
    }
}
