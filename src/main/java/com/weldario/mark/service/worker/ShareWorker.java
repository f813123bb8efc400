package com.weldario.mark.service.worker;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;

/**
 * Maps the sharing of a received item. Sharing keeps no state of its own on this device, so
 * nothing is stored.
 */
public class ShareWorker {

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
        // no shared-item table on this device
    }
}
