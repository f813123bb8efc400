/*
 * Keeps a queue table (TB_SYNC) of data ids, each with an operate value and a sync_flag, through a
 * helper built per instance from an email address. Each method opens the database, runs one
 * insert, delete or query through the inherited database and cursor fields, and closes it again.
 * Writes go through replace. Removals can target a data id, a data id plus operate, or the row _id
 * values returned by findDataByAll. isSynced treats an id as synced when it has no row here.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.SyncInfo;

import java.util.ArrayList;

public class SyncDao extends BaseDao {
    public SyncDao(Context context, String emailAddr) {
        super();
        baseDbHelper = new MarkDBHelper(context, emailAddr);
    }

    /**
     * Null or empty ids are logged and rejected with 0. Otherwise no lookup is made first: replace
     * inserts, or replaces whatever row conflicts with it under the table's constraints. The
     * returned row id is -1 when the write fails.
     */
    public  long  addData(SyncInfo data) {
        // 要添加的dataid为空时不添加
        if (data.dataId == null || data.dataId.equals("")) {
            CommLog.d("sync add data dataid is null");
            return 0;
        }

        // 不判断id是否重复，由replace来解决重复时替换
        // TB_SYNC
        super.open();
        ContentValues value = new ContentValues();
        value.put("data_id", data.dataId);
        value.put("operate", data.operate);
        value.put("sync_flag", data.syncFlag);
        CommLog.d("addData:" + value.toString());
        long rowId = database.replace(MarkDBHelper.TB_SYNC, null, value);
        super.close();
        return rowId;
    }

    /**
     * All items go in under a single open()/close(), reusing one ContentValues. This works because
     * every iteration puts the same three keys and so overwrites the previous item's values.
     * Unlike addData, null or empty ids are not filtered. The return value is 0 in every case.
     */
    public long addBatchData(ArrayList<SyncInfo> AllData) {
        int len = AllData.size();
        super.open();
        ContentValues value = new ContentValues();
        for (int i = 0; i < len; i++) {
            SyncInfo data = AllData.get(i);
            value.put("data_id", data.dataId);
            value.put("operate", data.operate);
            value.put("sync_flag", data.syncFlag);
            CommLog.d("addData:" + value.toString());
            database.replace(MarkDBHelper.TB_SYNC, null, value);
        }
        super.close();
        return 0;
    }

    public void deleteAllData() {
        super.open();
        database.delete(MarkDBHelper.TB_SYNC, null, null);
        super.close();
    }

    /**
     * Writes the same three columns as addData through replace, but without the id check. The
     * finally block closes the database on both the normal and the exception path, and 0 is
     * returned either way.
     */
    public int updateData(SyncInfo syncData) {
        try {
            super.open();
            ContentValues value = new ContentValues();
            value.put("data_id", syncData.dataId);
            value.put("sync_flag", syncData.syncFlag);
            value.put("operate", syncData.operate);
            database.replace(MarkDBHelper.TB_SYNC, null, value);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            super.close();
        }
    }

    /**
     * Removes every row with this data_id, whatever its operate, and returns the count.
     */
    public long deleteData(String dataid) {
        super.open();
        // TB_SYNC
        long deletedCount = database.delete(MarkDBHelper.TB_SYNC, "data_id = ? ",
                new String[] { dataid });
        super.close();
        return deletedCount;
    }

    /**
     * Deletes rows by their _id, as filled in by findDataByAll. An empty list returns without
     * opening the database, and each id is turned into a string for its own delete call.
     */
    public void deleteData(ArrayList<Integer> _ids) {
        if (!_ids.isEmpty()) {
            super.open();
            for (Integer _id : _ids) {
                String idArg = "" + _id;
                database.delete(MarkDBHelper.TB_SYNC, "_id = ? ",
                        new String[] { idArg });
            }
            super.close();
        }
    }

    /**
     * Removes only rows whose data_id and operate both match, so another queued operation for the
     * same id stays.
     */
    public long deleteData(SyncInfo syncData) {
        super.open();
        long deletedCount = database.delete(MarkDBHelper.TB_SYNC, "data_id = ? and operate = ?",
                new String[] { syncData.dataId, syncData.operate });
        super.close();
        return deletedCount;
    }

    /**
     * Returns every queued row in the table's own order, including _id, which
     * deleteData(ArrayList) needs.
     */
    public ArrayList<SyncInfo> findDataByAll() {
        ArrayList<SyncInfo> all_sync = new ArrayList<SyncInfo>();
        super.open();
        // TB_SYNC
        cursor = database.query(MarkDBHelper.TB_SYNC, null, null, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            SyncInfo item = new SyncInfo();
            item._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            item.dataId = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_id"));
            item.operate = cursor
                    .getString(cursor.getColumnIndexOrThrow("operate"));
            item.syncFlag = cursor.getString(cursor
                    .getColumnIndexOrThrow("sync_flag"));
            all_sync.add(item);
        }
        super.close();
        return all_sync;
    }

    /**
     * Returns the first matching row without its _id, or null when the id has no row.
     */
    public SyncInfo findDataById(String dataid) {
        SyncInfo item = null;
        super.open();

        // TB_SYNC
        cursor = database.query(MarkDBHelper.TB_SYNC, null, "data_id = ? ",
                new String[] { dataid }, null, null, null, null);

        if (cursor.moveToNext()) {
            item = new SyncInfo();
            item.dataId = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_id"));
            item.operate = cursor.getString(cursor
                    .getColumnIndexOrThrow("operate"));
            item.syncFlag = cursor.getString(cursor
                    .getColumnIndexOrThrow("sync_flag"));
        }
        super.close();
        return item;
    }

    /**
     * Returns false when a queued row exists for the id, and true when none does.
     */
    public boolean isSynced(String dataid) {
        boolean isSynced = true;
        super.open();
        // TB_SYNC
        cursor = database.query(MarkDBHelper.TB_SYNC, null, "data_id = ?",
                new String[] { dataid }, null, null, null, null);
        if (cursor.moveToNext()) {
            isSynced = false;
        }
        super.close();
        return isSynced;
    }

    public boolean hasData() {
        boolean hasData = false;
        super.open();
        // TB_SYNC
        cursor = database.query(MarkDBHelper.TB_SYNC, null, null, null, null,
                null, null, null);
        if (cursor.moveToNext()) {
            hasData = true;
        }
        super.close();
        return hasData;
    }

    public ArrayList<SyncInfo> findDataByLimit(String synced,String limit) {
        ArrayList<SyncInfo> all_sync = new ArrayList<SyncInfo>();
        super.open();
        // Only rows whose sync_flag equals the given string are read, and the limit string is
        // passed as the SQL LIMIT, e.g. "20" for at most twenty rows. The items returned carry
        // only dataId and operate.
        cursor = database.query(MarkDBHelper.TB_SYNC, null, "sync_flag = ?",new String[] { synced }, null, null, null, limit);
        while (cursor.moveToNext()) {
            SyncInfo item = new SyncInfo();
            item.dataId = cursor.getString(cursor
                    .getColumnIndexOrThrow("data_id"));
            item.operate = cursor
                    .getString(cursor.getColumnIndexOrThrow("operate"));
            all_sync.add(item);
        }
        super.close();
        return all_sync;
    }

}
