package com.weldario.mark.model.worker;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.utils.CommUtils;

/**
 * Requests to the data service, sent as broadcasts inside the app.
 */
public class BaseWorker {
    /** The server copy of a data item is to be deleted. */
    public static final String ACTION_DELETE_DATA = "com.weldario.mark.service.delete_data";
    /** A data item is to be synced now. */
    public static final String ACTION_MANUAL_SYNC = "com.weldario.mark.service.manual_sync";

    public static void broadcastDeleteData(String userid, String dataId) {
        broadcast(ACTION_DELETE_DATA, userid, dataId);
    }

    public static void broadcastManualSyncData(String userid, String dataId) {
        broadcast(ACTION_MANUAL_SYNC, userid, dataId);
    }

    private static void broadcast(String action, String userid, String dataId) {
        Context context = CommUtils.getContext();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("userid", userid);
        intent.putExtra("dataId", dataId);
        context.sendBroadcast(intent);
    }
}
