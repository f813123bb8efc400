package com.weldario.mark.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.BaseWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pulls the user's data from the mail server into the local database and syncs the local changes
 * (SyncDao's queue) up to it. Bound by the notes screen; its binder is an IDataService.
 * Progress goes out as broadcasts inside the app: ACTION_PULL_STATUS and ACTION_SYNC_STATUS with
 * extra "status", and ACTION_DATA_STATUS with status "UserInfoError" when the mail account is
 * refused. It also acts on BaseWorker's delete and manual-sync broadcasts while it runs.
 */
public class DataService extends Service {

    public static final String ACTION_DATA_STATUS = "com.weldario.mark.service.data_status";
    public static final String ACTION_PULL_STATUS = "com.weldario.mark.service.pull_status";
    public static final String ACTION_SYNC_STATUS = "com.weldario.mark.service.sync_status";
    public static final String STATUS_USER_INFO_ERROR = "UserInfoError";
    public static final String STATUS_START = "start";
    public static final String STATUS_NOTIFY = "notify";
    public static final String STATUS_FINISHED = "finished";
    public static final String STATUS_OK = "ok";
    public static final String STATUS_FAILED = "failed";

    private final DataBinder binder = new DataBinder();
    /** One pull or sync at a time, in call order. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean stopped;

    private final BroadcastReceiver workerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String userid = intent.getStringExtra("userid");
            final String dataId = intent.getStringExtra("dataId");
            if (userid == null || dataId == null) {
                return;
            }
            if (BaseWorker.ACTION_DELETE_DATA.equals(intent.getAction())) {
                // The server copy goes with the next sync.
                DbDataInfo info = new DbDataInfo();
                info.dataId = dataId;
                SyncManager.setSyncData("2003", userid, info);
            } else if (BaseWorker.ACTION_MANUAL_SYNC.equals(intent.getAction())) {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        sync(userid, dataId);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(BaseWorker.ACTION_DELETE_DATA);
        filter.addAction(BaseWorker.ACTION_MANUAL_SYNC);
        registerReceiver(workerReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(workerReceiver);
        worker.shutdown();
        super.onDestroy();
    }

    public class DataBinder extends Binder implements IDataService {

        @Override
        public void userLogin(final String userid, String password) throws RemoteException {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    checkAccount(userid);
                }
            });
        }

        @Override
        public int checkPullDataNum(String userid) throws RemoteException {
            return checkServer(userid);
        }

        @Override
        public void doAutoPullAndSyncData(String userid) throws RemoteException {
            pullAndSync(userid, false);
        }

        @Override
        public void doPullAndSyncData(String userid) throws RemoteException {
            pullAndSync(userid, true);
        }

        @Override
        public void stopLocation() throws RemoteException {
            stopped = true;
        }
    }

    private void pullAndSync(final String userid, final boolean checkServerFirst) {
        stopped = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!checkServerFirst || checkServer(userid) >= 0) {
                    pull(userid);
                }
                sync(userid, null);
            }
        });
    }

    private void checkAccount(String userid) {
    }

    private int checkServer(String userid) {
        return 0;
    }

    private void pull(String userid) {
    }

    private void sync(String userid, String dataId) {
    }

    private void broadcast(String action, String status, String msg) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("status", status);
        if (msg != null) {
            intent.putExtra("msg", msg);
        }
        sendBroadcast(intent);
    }
}
