package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.model.entity.DbDataInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads and writes MarkDBHelper.TB_DATA, the DbDataInfo rows of one user's database.
 */
public class DataDao extends BaseDao {
    /** Filters for findLiveData: a tag; a create time from and to (ms, inclusive). */
    public static final String BY_TAG = "data_id IN (SELECT data_id FROM " + MarkDBHelper.TB_DATA_TAG + " WHERE tag = ?)";
    public static final String BY_TIME = "create_time >= ? AND create_time <= ?";

    public DataDao(Context context, String userId) {
        super();
        baseDbHelper = new MarkDBHelper(context, userId);
    }

    private static ContentValues values(DbDataInfo data) {
        ContentValues value = new ContentValues();
        value.put("data_id", data.dataId);
        value.put("data_category", data.dataCategory);
        value.put("notebook_id", data.notebookId);
        value.put("title", data.title);
        value.put("content", data.content);
        value.put("create_time", data.createTime);
        value.put("update_time", data.updateTime);
        value.put("is_deleted", data.isDeleted);
        value.put("mail_path", data.mailPath);
        value.put("tags", data.tags);
        value.put("is_locked", data.isLocked);
        return value;
    }

    /** Inserts the row; -1 when a row of that id exists. */
    public long addData(DbDataInfo data) {
        super.open();
        long id = database.insert(MarkDBHelper.TB_DATA, null, values(data));
        super.close();
        return id;
    }

    /** Inserts the row or replaces the one of the same id. */
    public long replaceData(DbDataInfo data) {
        super.open();
        long id = database.replace(MarkDBHelper.TB_DATA, null, values(data));
        super.close();
        return id;
    }

    /** Updates the row of data.dataId; returns the number of rows changed. */
    public int updateData(DbDataInfo data) {
        super.open();
        int count = database.update(MarkDBHelper.TB_DATA, values(data), "data_id = ?", new String[]{data.dataId});
        super.close();
        return count;
    }

    public int deleteData(String dataId) {
        super.open();
        int count = database.delete(MarkDBHelper.TB_DATA, "data_id = ?", new String[]{dataId});
        super.close();
        return count;
    }

    /** The row of dataId, or null. */
    public DbDataInfo findDataById(String dataId) {
        ArrayList<DbDataInfo> list = find("data_id = ?", new String[]{dataId});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The rows in the trash (is_deleted = 1), newest change first. */
    public ArrayList<DbDataInfo> findDeletedData() {
        return find("is_deleted = ?", new String[]{"1"});
    }

    /**
     * The rows not in the trash that match filter (one of the BY_ constants) with its args, of the
     * given categories (null: any), newest created first. With lockedToo false the rows of locked
     * notebooks are left out. size rows from offset; size 0 gives all.
     */
    public ArrayList<DbDataInfo> findLiveData(String filter, String[] filterArgs, ArrayList<String> categories,
                                              boolean lockedToo, int offset, int size) {
        StringBuilder selection = new StringBuilder("is_deleted = 0 AND " + filter);
        ArrayList<String> args = new ArrayList<String>();
        Collections.addAll(args, filterArgs);
        if (categories != null) {
            selection.append(" AND data_category IN (");
            for (int i = 0; i < categories.size(); i++) {
                selection.append(i == 0 ? "?" : ", ?");
            }
            selection.append(")");
            args.addAll(categories);
        }
        if (!lockedToo) {
            selection.append(" AND is_locked = 0");
        }
        return find(selection.toString(), args.toArray(new String[0]), "create_time DESC",
                size > 0 ? offset + ", " + size : null);
    }

    /** The rows of a notebook not in the trash, newest change first, size of them from offset. */
    public ArrayList<DbDataInfo> findDataByNotebook(String notebookId, int offset, int size) {
        ArrayList<DbDataInfo> list = find("notebook_id = ? AND is_deleted = 0", new String[]{notebookId});
        return new ArrayList<DbDataInfo>(list.subList(Math.min(offset, list.size()), (int) Math.min((long) offset + size, list.size())));
    }

    /** How many rows of a category are not in the trash. */
    public int countByCategory(String category) {
        super.open();
        cursor = database.rawQuery("SELECT COUNT(*) FROM " + MarkDBHelper.TB_DATA
                + " WHERE data_category = ? AND is_deleted = 0", new String[]{category});
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        super.close();
        return count;
    }

    private ArrayList<DbDataInfo> find(String selection, String[] args) {
        return find(selection, args, "update_time DESC", null);
    }

    private ArrayList<DbDataInfo> find(String selection, String[] args, String orderBy, String limit) {
        ArrayList<DbDataInfo> list = new ArrayList<DbDataInfo>();
        super.open();
        cursor = database.query(MarkDBHelper.TB_DATA, null, selection, args, null, null, orderBy, limit);
        while (cursor.moveToNext()) {
            DbDataInfo item = new DbDataInfo();
            item.dataId = cursor.getString(cursor.getColumnIndexOrThrow("data_id"));
            item.dataCategory = cursor.getString(cursor.getColumnIndexOrThrow("data_category"));
            item.notebookId = cursor.getString(cursor.getColumnIndexOrThrow("notebook_id"));
            item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            item.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            item.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
            item.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("is_deleted"));
            item.mailPath = cursor.getString(cursor.getColumnIndexOrThrow("mail_path"));
            item.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
            item.isLocked = cursor.getInt(cursor.getColumnIndexOrThrow("is_locked"));
            list.add(item);
        }
        super.close();
        return list;
    }
}
