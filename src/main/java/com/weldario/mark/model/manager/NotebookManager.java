package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;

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
        return DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid).findDataByType(type);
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
