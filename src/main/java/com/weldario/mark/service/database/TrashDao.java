/*
 * Records data ids with their deletion time. addData upserts, deleteData removes and hasData
 * checks whether a row is present. Each call opens and closes the database itself.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;

/**
 * Reads and writes MarkDBHelper.TB_TRASH: when a data item went to the trash.
 */
public class TrashDao extends BaseDao {
    public TrashDao(Context context, String userId) {
        super();
        baseDbHelper = new MarkDBHelper(context, userId);
    }

    public long addData(String dataId, long deleteTime) {
        super.open();
        ContentValues value = new ContentValues();
        value.put("data_id", dataId);
        value.put("delete_time", deleteTime);
        // If the table's key makes this row clash with an earlier one, the earlier row is
        // replaced. The result is the row id, or -1 on error.
        long id = database.replace(MarkDBHelper.TB_TRASH, null, value);
        super.close();
        return id;
    }

    public int deleteData(String dataId) {
        super.open();
        int count = database.delete(MarkDBHelper.TB_TRASH, "data_id = ?", new String[]{dataId});
        super.close();
        return count;
    }

    public boolean hasData(String dataId) {
        super.open();
        cursor = database.query(MarkDBHelper.TB_TRASH, null, "data_id = ?", new String[]{dataId}, null, null, null);
        // True when at least one row matches; only the first row is looked at.
        boolean has = cursor.moveToNext();
        super.close();
        return has;
    }
}
