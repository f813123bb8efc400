package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;

/**
 * The current user's data rows.
 */
public class DataManager {

    /** The row of dataId in the current user's database, or null (also with no user). */
    public static DbDataInfo getDbDataInfoById(String dataId) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || dataId == null) {
            return null;
        }
        return DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findDataById(dataId);
    }

    /**
     * The simple name of the entity class in model.entity that a category's row becomes
     * (each has a no-arg constructor and init(DbDataInfo)); "" for a category without one.
     */
    public static String getDataTypeByCategory(String category) {
        if (category == null) {
            return "";
        }
        switch (category) {
            case "1000":
                return "ProfileInfo";
            case "1001":
            case "1003":
            case "1008":
            case "1009":
                return "NoteDataInfo";
            case "1006":
                return "FavoriteDataInfo";
            case "1010":
                return "NoteBookInfo";
            default:
                return "";
        }
    }

    /** Saves the row (update time now) and queues a 2002 sync of it. */
    public static void updateMetaInfo(DbDataInfo dbDataInfo) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        dbDataInfo.updateTime = System.currentTimeMillis();
        DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).replaceData(dbDataInfo);
        SyncManager.setSyncData("2002", userInfo.userid, dbDataInfo);
    }
}
