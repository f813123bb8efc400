package com.weldario.mark.service.worker;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;

/**
 * Maps a received profile (category 1000): its head image is saved as the preference "headImg".
 * The data row itself is written by MailManager.mapMailToSQL.
 */
public class ProfileWorker {

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.init(dbDataInfo);
        if (profileInfo.headImg != null) {
            CommUtils.savePreference("headImg", profileInfo.headImg);
        }
    }
}
