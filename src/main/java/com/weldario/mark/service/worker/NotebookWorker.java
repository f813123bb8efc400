/*
 * Turns a received data item into a NoteBookInfo and then either removes the notebook with that
 * bookId or upserts it.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;

/**
 * Maps a received notebook (category 1010) into the notebook table; a deleted one leaves it.
 */
public class NotebookWorker {

    public static void mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.init(dbDataInfo);
        // Only isDeleted == 1 deletes. Every other value, 0 included, writes the notebook through
        // NoteBookDao.updateData.
        if (dbDataInfo.isDeleted == 1) {
            dbManager.getNoteBookDAO("").deleteData(noteBookInfo.bookId);
        } else {
            dbManager.getNoteBookDAO("").updateData(noteBookInfo);
        }
    }
}
