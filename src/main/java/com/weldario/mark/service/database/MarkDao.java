/*
 * Stores mark items by data_id. replaceData upserts five columns of a DbDataInfo, deleteData
 * removes a row by id, and findContentById reads back only the content column. Each call opens and
 * closes the database itself.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.model.entity.DbDataInfo;

/**
 * Reads and writes MarkDBHelper.TB_MARK: the mark data items (category 1007).
 */
public class MarkDao extends BaseDao {
    public MarkDao(Context context, String userId) {
        super();
        baseDbHelper = new MarkDBHelper(context, userId);
    }

    public long replaceData(DbDataInfo data) {
        super.open();
        ContentValues value = new ContentValues();
        value.put("data_id", data.dataId);
        value.put("notebook_id", data.notebookId);
        value.put("content", data.content);
        value.put("create_time", data.createTime);
        value.put("update_time", data.updateTime);
        // Only dataId, notebookId, content and the two times are kept; no other DbDataInfo field
        // is written. Returns the row id, or -1 on error.
        long id = database.replace(MarkDBHelper.TB_MARK, null, value);
        super.close();
        return id;
    }

    public int deleteData(String dataId) {
        super.open();
        int count = database.delete(MarkDBHelper.TB_MARK, "data_id = ?", new String[]{dataId});
        super.close();
        return count;
    }

    /** The content of the mark item dataId, or null. */
    public String findContentById(String dataId) {
        super.open();
        cursor = database.query(MarkDBHelper.TB_MARK, new String[]{"content"}, "data_id = ?", new String[]{dataId},
                null, null, null);
        // moveToNext on a fresh cursor moves to the first row. When no row matches the result is
        // null, and a row whose content is SQL NULL also gives null.
        String content = cursor.moveToNext() ? cursor.getString(0) : null;
        super.close();
        return content;
    }
}
