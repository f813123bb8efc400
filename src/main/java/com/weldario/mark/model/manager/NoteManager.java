package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;

import java.util.ArrayList;

/**
 * The current user's notes.
 */
public class NoteManager {

    /**
     * The notes pinned to the shortcut page (their ids, comma separated, in the preference
     * "shortcut_list"), in that order; ids of notes gone or in the trash are passed over.
     */
    public static ArrayList<NoteDataInfo> getShortcutList() {
        ArrayList<NoteDataInfo> list = new ArrayList<NoteDataInfo>();
        for (String dataId : CommUtils.getPreference("shortcut_list").split(",")) {
            DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId.trim());
            if (dbDataInfo != null && dbDataInfo.isDeleted == 0) {
                NoteDataInfo noteDataInfo = new NoteDataInfo();
                noteDataInfo.init(dbDataInfo);
                list.add(noteDataInfo);
            }
        }
        return list;
    }
}
