package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The current user's notebooks.
 */
public class NotebookManager {

    /** The notebooks of ntype type ("" notes, "favorite" saved links); empty with no user. */
    public static ArrayList<NoteBookInfo> getNoteBookList(String type) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return new ArrayList<NoteBookInfo>();
        }
        ArrayList<NoteBookInfo> list = DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid).findDataByType(type);
        // The order the user dragged them into comes first; notebooks it does not name follow.
        final List<String> order = Arrays.asList(CommUtils.getPreference("notebook_order_" + type).split(","));
        Collections.sort(list, new Comparator<NoteBookInfo>() {
            @Override
            public int compare(NoteBookInfo a, NoteBookInfo b) {
                int ia = order.indexOf(a.bookId), ib = order.indexOf(b.bookId);
                return (ia < 0 ? Integer.MAX_VALUE : ia) - (ib < 0 ? Integer.MAX_VALUE : ib);
            }
        });
        return list;
    }

    /** The first notes notebook marked main, or null. */
    public static NoteBookInfo getMainNoteBook() {
        for (NoteBookInfo info : getNoteBookList("")) {
            if (info.isMain == 1) {
                return info;
            }
        }
        return null;
    }

    /** True while a password guards the locked notebooks (the saved "notebookPassword"). */
    public static boolean isPasswordSet() {
        return !CommUtils.getPreference("notebookPassword").equals("");
    }

    /** Keeps ids (bookIds, in the order shown) as the order of the notebooks of ntype type. */
    public static void asyncUpdateNotebookOrder(final String type, final ArrayList<String> ids) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder order = new StringBuilder();
                for (String id : ids) {
                    order.append(order.length() == 0 ? "" : ",").append(id);
                }
                CommUtils.savePreference("notebook_order_" + type, order.toString());
            }
        });
    }

    /**
     * Removes the notebook from the notebook table; its data row is flagged deleted and queued
     * for sync, so other devices drop it too.
     */
    public static void deleteNotebook(String dataId) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || dataId == null) {
            return;
        }
        DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid).deleteData(dataId);
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        if (dbDataInfo != null) {
            dbDataInfo.isDeleted = 1;
            DataManager.updateMetaInfo(dbDataInfo);
        }
    }

    /** getNoteBookList(type) in the background; the callback gets the list. */
    public static void asyncGetNotebookListNew(final String type, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(getNoteBookList(type));
            }
        });
    }

    /**
     * Stores each notebook (notebook table and data row) for the saved user and queues it for
     * sync (2001), in the background; the callback gets the list, or fails with no user.
     */
    public static void asyncAddNoteBookBatch(final ArrayList<NoteBookInfo> list, final ICallBack callBack) {
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (userInfo == null) {
                    callBack.onFailed("no user");
                    return;
                }
                for (NoteBookInfo book : list) {
                    book.dataId = book.bookId;
                    book.dataCategory = "1010";
                    DbDataInfo dbDataInfo = new DbDataInfo();
                    book.initDbDataInfo(dbDataInfo);
                    book.createTime = dbDataInfo.createTime;
                    book.updateTime = dbDataInfo.updateTime;
                    DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid).updateData(book);
                    DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).replaceData(dbDataInfo);
                    SyncManager.setSyncData("2001", userInfo.userid, dbDataInfo);
                }
                callBack.onSuccess(list);
            }
        });
    }
}
