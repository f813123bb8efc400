package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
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

    /** True while a password guards the locked notebooks (the saved "notebookPassword"). */
    public static boolean isPasswordSet() {
        return !CommUtils.getPreference("notebookPassword").equals("");
    }
}
