/*
 * Keeps a per-item table of pending sync operations in each user's sync database and reads it back
 * for upload counts and diagnostics. Writers build a SyncInfo with an operate code and either
 * insert or update it through the sync DAO. Readers load all rows for the current user and
 * collapse them to one record per dataId, which feeds the pending count and the feedback log. Most
 * static methods find the user through UserManager rather than through the instance from
 * getInstance. isSyncComplated asks BaseWorker to push an item, then polls the same table on a
 * background thread.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 同步信息管理
 *
 */
public class SyncManager {

    /**
     * One SyncManager per userid, shared across threads; nothing in this class removes entries, so
     * a user's instance lives for the rest of the process.
     */
    private static Map<String, SyncManager> userMap = new ConcurrentHashMap<String, SyncManager>();
    private static final Object completeLock = new Object();
    private UserInfo _userInfo;
    public Boolean   isSyncing = false;

    public SyncManager(UserInfo user) {
        _userInfo = user;
    }

    public static SyncManager getInstance(UserInfo userInfo) {
        if (userInfo == null)
            return null;
        // The fast path reads the concurrent map without locking. The second containsKey inside
        // the class lock stops two threads that both missed from creating two instances for the
        // same userid. A null user yields null, not an instance.
        if (userMap.containsKey(userInfo.userid)) {
            return userMap.get(userInfo.userid);
        } else {
            synchronized (SyncManager.class) {
                if (userMap.containsKey(userInfo.userid)) {
                    return userMap.get(userInfo.userid);
                } else {
                    SyncManager instance = new SyncManager(userInfo);
                    userMap.put(userInfo.userid, instance);
                    return instance;
                }
            }
        }
    }

    /**
     * Only operate codes 2001, 2002 and 2003 are accepted; anything else returns null before any
     * write. The userid argument, not this instance's user, names the sync database, and the row
     * starts with syncFlag "0".
     */
    public SyncInfo syncByOperate(String operate, String userid, DbDataInfo info) {
        SyncInfo sInfo = new SyncInfo();
        sInfo.dataId = info.dataId;
        sInfo.syncFlag = "0";
        if ("2001".equals(operate)) {
            sInfo.operate = "2001";
        } else if ("2002".equals(operate)) {
            sInfo.operate = "2002";
        } else if ("2003".equals(operate)) {
            sInfo.operate = "2003";
        } else {
            return null;
        }
        syncRecord(sInfo, userid);
        return sInfo;
    }

    /**
     * Same check and write as syncByOperate, but static. It returns true once the record is
     * written and false for an unrecognised code.
     */
    public static Boolean setSyncData(String operate, String userid, DbDataInfo info) {
        SyncInfo sInfo = new SyncInfo();
        sInfo.dataId = info.dataId;
        sInfo.syncFlag = "0";
        if ("2001".equals(operate)) {
            sInfo.operate = "2001";
        } else if ("2002".equals(operate)) {
            sInfo.operate = "2002";
        } else if ("2003".equals(operate)) {
            sInfo.operate = "2003";
        } else {
            return false;
        }
        syncRecord(sInfo, userid);
        return true;
    }

    /**
     * 记录新建文件 同步记录
     */
    public SyncInfo syncRecordNew(DbDataInfo dbDataInfo) {
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.dataId = dbDataInfo.dataId;
        syncInfo.syncFlag = "0";
        syncInfo.operate = "2001";
        // Inserts directly instead of going through syncRecord, so a new item gets a fresh 2001
        // row even if rows for the same dataId already exist; getSyncDataList merges them later.
        addSyncRecord(syncInfo, _userInfo.userid);
        return syncInfo;
    }

    /**
     * 记录操作为2005的同步记录
     *
     * @param dbDataInfo
     * @return
     */
    public SyncInfo syncRecordLite(DbDataInfo dbDataInfo) {
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.dataId = dbDataInfo.dataId;
        // Unlike the other builders, this one leaves syncFlag unset. In getSyncDataList a 2005
        // record is replaced by any later row for the same dataId.
        syncInfo.operate = "2005";
        addSyncRecord(syncInfo, _userInfo.userid);
        return syncInfo;
    }

    /**
     * 记录同步记录
     */
    public static void syncRecord(SyncInfo info, String dbName) {
        // isSynced checks the current user's database while the write goes to dbName, so the two
        // agree only when dbName is the current userid. When isSynced is false the existing row is
        // updated; when it is true a new row is added.
        if (!SyncManager.isSynced(info.dataId)) {
            updateSyncRecord(info, dbName);
        } else {
            addSyncRecord(info, dbName);
        }
    }

    public static long addSyncRecord(SyncInfo info, String dbName) {
        return DBManager.getSyncDAO(CommUtils.getContext(),
                dbName).addData(info);
    }

    /**
     * 更新同步记录
     *
     * @param info
     * @param dbName
     * @return
     */
    private static long updateSyncRecord(SyncInfo info, String dbName) {
        return DBManager.getSyncDAO(CommUtils.getContext(),
                dbName).updateData(info);
    }

    /**
     * 删除同步记录
     *
     * @param info
     * @param dbName
     * @return
     */
    public static long deleteSyncRecord(SyncInfo info, String dbName) {
        return DBManager.getSyncDAO(CommUtils.getContext(),
                dbName).deleteData(info);
    }

    /**
     * 判断是否已经同步
     *
     * @param dataId
     * @return
     */
    public static Boolean isSynced(String dataId) {
        // Checks the database of whoever UserManager reports as current, whatever database the
        // caller writes to.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        return DBManager.getSyncDAO(CommUtils.getContext(), userInfo.userid).isSynced(dataId);
    }

    /**
     * 检测是否同步完 最多检测一分钟，超过一分钟即认为同步失败 ， 检测发送手动同步文件信息请求
     */
    public static void isSyncComplated(final String dataId, final ICallBack iCallBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Its own lock is held for the whole poll, so a second call waits up to a minute,
                // while getInstance stays free.
                synchronized (completeLock) {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    // The request is broadcast before the clock starts, so the minute covers only
                    // the polling.
                    BaseWorker.broadcastManualSyncData(userInfo.userid, dataId); // 发送请求同步数据请求
                    long startTimestamp = System.currentTimeMillis();
                    // Polls about every three seconds, at roughly 0 s, 3 s and so on up to about
                    // 57 s, which gives around 20 checks. An interrupted sleep is swallowed, and
                    // the loop simply checks again sooner. Both callbacks run on this worker
                    // thread, not on the caller's.
                    while (System.currentTimeMillis() - startTimestamp < 60 * 1000) {
                        if (isSynced(dataId)) {
                            //同步完成
                            iCallBack.onSuccess("complate");
                            return;
                        } else {
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Reached only when the 60 s window ends without isSynced turning true.
                    iCallBack.onFailed("fail");
                }
            }
        });

    }


    /**
     * 合并同一数据的同步记录
     *
     * @return
     */
    public static ArrayList<SyncInfo> getSyncDataList() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ArrayList<SyncInfo> ret = DBManager.getSyncDAO(CommUtils.getContext(), userInfo.userid).findDataByAll();
        ArrayList<SyncInfo> list;
        // An empty table skips the merge, so callers get a new empty list rather than null.
        if (!ret.isEmpty()) {
            HashMap<String, SyncInfo> map = new HashMap<String, SyncInfo>();
            for (SyncInfo syncInfo : ret) {
                if (!map.containsKey(syncInfo.dataId)) {
                    syncInfo.ids.add(syncInfo._id);
                    map.put(syncInfo.dataId, syncInfo);
                } else {
                    // For a repeat dataId the stored record first collects this row's _id, so
                    // whichever record is kept carries every merged id.
                    SyncInfo val = map.get(syncInfo.dataId);
                    val.ids.add(syncInfo._id);
                    //如果原操作为2005或当前操作为2003,以当前记录为准
                    if (val.operate.equals("2005") || syncInfo.operate.equals("2003")) {
                        // Example: rows 1 (2001), 2 (2002) and 3 (2003) for one dataId. Row 2
                        // keeps record 1, whose ids become 1 and 2. Row 3 then replaces it and
                        // takes val's ids, which by now hold 1, 2 and 3.
                        syncInfo.ids.addAll(val.ids);
                        map.put(syncInfo.dataId, syncInfo);
                    } else {
                        map.put(syncInfo.dataId, val);
                    }
                }
            }
            // The output order follows HashMap iteration, not the database row order.
            list = new ArrayList<SyncInfo>();
            for (Iterator<Map.Entry<String, SyncInfo>> iter = map.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, SyncInfo> entry = iter.next();
                SyncInfo val = entry.getValue();
                list.add(val);
            }
        } else {
            list = new ArrayList<SyncInfo>();
        }
        return list;
    }

    public static File debugForFeedback() {
        ArrayList<SyncInfo> list = SyncManager.getSyncDataList();
        String logstr = "";
        for (SyncInfo syncInfo : list) {
            logstr += syncInfo.buildJSONString() + "\n";
        }
        File file = null;
        // Returns null when there are no pending records, so no empty sync.log is written;
        // otherwise it saves one JSON line per merged record under the local log path.
        if (!logstr.equals("")) {
            file = new File(LocalLogManager.getLogPath(), "sync.log");
            FileUtils.saveContentToFile(logstr, file);
        }
        return file;
    }

    /**
     * 获取同步数据数量
     *
     * @return
     */
    public int getSyncDataCount() {
        int ret = 0;
        ArrayList<SyncInfo> list = SyncManager.getSyncDataList();
        if (!list.isEmpty()) {
            for (SyncInfo syncInfo : list) {
                if (!syncInfo.operate.equals("2003")) {
                    String category = "";
                    // Records with operate 2003 are not counted, nor are dataIds whose first four
                    // characters are 1000 or 1010. A dataId of four characters or fewer gets an
                    // empty category and is counted, e.g. "1010" itself counts while "1010_x" does
                    // not.
                    if (syncInfo.dataId.length() > 4) {
                        category = syncInfo.dataId.substring(0, 4);
                    }
                    if (!category.equals("1000") && !category.equals("1010")) {
                        ret++;
                    }
                }
            }
        }
        return ret;
    }
}
