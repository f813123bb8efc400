/*
 * Saves and loads NoteBookInfo rows keyed by book_id. updateData flattens the cover into
 * cover_path and resource_id, writing "" when there is no cover file. The private find turns each
 * row back into a NoteBookInfo and rebuilds a FileInfo only for a nonempty cover_path, so the two
 * steps stay inverse. Both lookups go through find, which opens the database, reads the rows by
 * create_time ascending and closes it again.
 */
package com.weldario.mark.service.database;

import android.content.ContentValues;
import android.content.Context;

import com.weldario.mark.common.database.BaseDao;
import com.weldario.mark.common.database.MarkDBHelper;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;

/**
 * Reads and writes MarkDBHelper.TB_NOTEBOOK, the notebooks of one user's database.
 */
public class NoteBookDao extends BaseDao {
    public NoteBookDao(Context context, String userId) {
        super();
        baseDbHelper = new MarkDBHelper(context, userId);
    }

    /** Inserts the notebook or replaces the one of the same bookId. */
    public long updateData(NoteBookInfo info) {
        super.open();
        ContentValues value = new ContentValues();
        value.put("book_id", info.bookId);
        value.put("bookname", info.bookname);
        value.put("is_main", info.isMain);
        value.put("ntype", info.ntype);
        // info.coverInfo must not be null, or this throws NullPointerException. A missing fileInfo
        // is stored as "", which find reads back as no cover.
        value.put("cover_path", info.coverInfo.fileInfo == null ? "" : info.coverInfo.fileInfo.getPathFilename());
        value.put("resource_id", info.coverInfo.resourceId);
        value.put("create_time", info.createTime);
        value.put("update_time", info.updateTime);
        // replace swaps this row in for any row that clashes on a unique key, and returns the row
        // id, or -1 on error.
        long id = database.replace(MarkDBHelper.TB_NOTEBOOK, null, value);
        super.close();
        return id;
    }

    public int deleteData(String bookId) {
        super.open();
        int count = database.delete(MarkDBHelper.TB_NOTEBOOK, "book_id = ?", new String[]{bookId});
        super.close();
        return count;
    }

    public NoteBookInfo findDataById(String bookId) {
        ArrayList<NoteBookInfo> list = find("book_id = ?", new String[]{bookId});
        // If several rows match, only the first is returned, which is the oldest by create_time.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The notebooks of ntype ("" notes, "favorite" saved links), oldest first. */
    public ArrayList<NoteBookInfo> findDataByType(String ntype) {
        return find("ntype = ?", new String[]{ntype});
    }

    private ArrayList<NoteBookInfo> find(String selection, String[] args) {
        ArrayList<NoteBookInfo> list = new ArrayList<NoteBookInfo>();
        super.open();
        // Passing null for the columns selects every column, which the getColumnIndexOrThrow calls
        // below rely on; a missing column throws IllegalArgumentException.
        cursor = database.query(MarkDBHelper.TB_NOTEBOOK, null, selection, args, null, null, "create_time");
        while (cursor.moveToNext()) {
            NoteBookInfo item = new NoteBookInfo();
            item.bookId = cursor.getString(cursor.getColumnIndexOrThrow("book_id"));
            // dataId mirrors bookId and dataCategory is fixed to 1010, so a notebook read here
            // also serves as a data item of category 1010.
            item.dataId = item.bookId;
            item.dataCategory = "1010";
            item.bookname = cursor.getString(cursor.getColumnIndexOrThrow("bookname"));
            item.isMain = cursor.getInt(cursor.getColumnIndexOrThrow("is_main"));
            item.ntype = cursor.getString(cursor.getColumnIndexOrThrow("ntype"));
            String cover = cursor.getString(cursor.getColumnIndexOrThrow("cover_path"));
            // Both null and "" mean no cover, and item.coverInfo.fileInfo is then left as the
            // NoteBookInfo constructor set it.
            if (cover != null && !cover.equals("")) {
                item.coverInfo.fileInfo = new FileInfo();
                item.coverInfo.fileInfo.setFile(cover);
            }
            item.coverInfo.resourceId = cursor.getString(cursor.getColumnIndexOrThrow("resource_id"));
            item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            item.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
            list.add(item);
        }
        super.close();
        return list;
    }
}
