/*
 * Keeps one row per (data_id, tag) pair and answers two lookups: the distinct tags of rows in
 * MarkDBHelper.TB_DATA with is_deleted 0, optionally limited to one category, and the ids that
 * carry a given tag. Every method opens the helper's database before its work and closes it
 * afterwards, so callers need no setup and each call stands alone. Queries leave their cursor in
 * the inherited cursor field.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;

import java.util.ArrayList;

/**
 * Reads and writes MarkDBHelper.TB_DATA_TAG: one row for each tag of a data item.
 */
public class DataTagDao extends BaseDao {
    /**
     * The helper is built for userId, and every call on this instance goes through it.
     */
    public DataTagDao(Context context, String userId) {
        super();
        baseDbHelper = new MarkDBHelper(context, userId);
    }

    public long addData(String dataId, String tag) {
        super.open();
        ContentValues value = new ContentValues();
        value.put("data_id", dataId);
        value.put("tag", tag);
        // replace works as INSERT OR REPLACE: a row that clashes on a unique key is swapped for
        // this one, and the result is the new row id, or -1 on error.
        long id = database.replace(MarkDBHelper.TB_DATA_TAG, null, value);
        super.close();
        return id;
    }

    public int deleteDataById(String dataId) {
        super.open();
        int count = database.delete(MarkDBHelper.TB_DATA_TAG, "data_id = ?", new String[]{dataId});
        super.close();
        return count;
    }

    /** Each tag of the data items not in the trash, of category (null: any), once, in order. */
    public ArrayList<String> findTagsOfLiveData(String category) {
        ArrayList<String> tags = new ArrayList<String>();
        super.open();
        // With category "1006" the SQL ends "is_deleted = 0 AND data_category = ?) ORDER BY tag"
        // and binds {"1006"}. With null, the subquery closes right after is_deleted = 0 and no
        // arguments are bound.
        cursor = database.rawQuery("SELECT DISTINCT tag FROM " + MarkDBHelper.TB_DATA_TAG + " WHERE data_id IN"
                + " (SELECT data_id FROM " + MarkDBHelper.TB_DATA + " WHERE is_deleted = 0"
                + (category == null ? ")" : " AND data_category = ?)") + " ORDER BY tag",
                category == null ? null : new String[]{category});
        while (cursor.moveToNext()) {
            tags.add(cursor.getString(0));
        }
        super.close();
        return tags;
    }

    /** The ids of the data items that carry tag. */
    public ArrayList<String> findDataIdsByTag(String tag) {
        ArrayList<String> ids = new ArrayList<String>();
        super.open();
        // No order is asked for, so the ids come in whatever order SQLite returns them.
        cursor = database.query(MarkDBHelper.TB_DATA_TAG, new String[]{"data_id"}, "tag = ?", new String[]{tag},
                null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        super.close();
        return ids;
    }
}
