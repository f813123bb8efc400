package com.weldario.mark.model.manager;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.service.database.DataDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The current user's data rows.
 */
public class DataManager {

    /** The row of dataId in the current user's database, or null (also with no user). */
    public static DbDataInfo getDbDataInfoById(String dataId) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null || dataId == null) {
            return null;
        }
        return DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).findDataById(dataId);
    }

    /**
     * The simple name of the entity class in model.entity that a category's row becomes
     * (each has a no-arg constructor and init(DbDataInfo)); "" for a category without one.
     */
    public static String getDataTypeByCategory(String category) {
        if (category == null) {
            return "";
        }
        switch (category) {
            case "1000":
                return "ProfileInfo";
            case "1001":
            case "1003":
            case "1008":
            case "1009":
                return "NoteDataInfo";
            case "1006":
                return "FavoriteDataInfo";
            case "1010":
                return "NoteBookInfo";
            default:
                return "";
        }
    }

    /** Saves the row (update time now) and queues a 2002 sync of it. */
    public static void updateMetaInfo(DbDataInfo dbDataInfo) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        dbDataInfo.updateTime = System.currentTimeMillis();
        DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).replaceData(dbDataInfo);
        SyncManager.setSyncData("2002", userInfo.userid, dbDataInfo);
    }

    /**
     * The typed entity (getDataTypeByCategory) of dataId's row; null when there is no row or its
     * category has no entity.
     */
    public static BaseDataInfo getDataInfoById(String dataId) {
        DbDataInfo dbDataInfo = getDbDataInfoById(dataId);
        if (dbDataInfo == null || getDataTypeByCategory(dbDataInfo.dataCategory).equals("")) {
            return null;
        }
        try {
            Class<?> type = Class.forName("com.weldario.mark.model.entity." + getDataTypeByCategory(dbDataInfo.dataCategory));
            BaseDataInfo dataInfo = (BaseDataInfo) type.newInstance();
            type.getDeclaredMethod("init", DbDataInfo.class).invoke(dataInfo, dbDataInfo);
            return dataInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /** The ids of the notebook's entries, in the order the notebook lists them. */
    public static ArrayList<String> getDataIdsByNoteBook(String bookId) {
        ArrayList<String> ids = new ArrayList<String>();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            for (DbDataInfo dbDataInfo : DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                    .findDataByNotebook(bookId, 0, Integer.MAX_VALUE)) {
                ids.add(dbDataInfo.dataId);
            }
        }
        return ids;
    }

    /** Each tag of the current user's entries outside the trash, of category (null: all), once. */
    public static ArrayList<String> getTags(String category) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return new ArrayList<String>();
        }
        return DBManager.getDataTagDAO(CommUtils.getContext(), userInfo.userid).findTagsOfLiveData(category);
    }

    /** The ids of the entries of those categories that carry the tag, newest first. */
    public static ArrayList<String> getDataIdsByTag(String tag, ArrayList<String> categories) {
        return getDataIds(DataDao.BY_TAG, new String[]{tag}, categories);
    }

    /** The ids of the entries of those categories created up to time, newest first. */
    public static ArrayList<String> getDataIdsByCalendar(long time, ArrayList<String> categories) {
        return getDataIds(DataDao.BY_TIME, new String[]{"0", String.valueOf(time)}, categories);
    }

    /** Entries in locked notebooks are left out while a notebook password is set. */
    private static ArrayList<String> getDataIds(String filter, String[] args, ArrayList<String> categories) {
        ArrayList<String> ids = new ArrayList<String>();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return ids;
        }
        for (DbDataInfo dbDataInfo : DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                .findLiveData(filter, args, categories, !NotebookManager.isPasswordSet(), 0, 0)) {
            ids.add(dbDataInfo.dataId);
        }
        return ids;
    }

    /**
     * Makes sure the saved user has the two default notebooks: 1010_1470585600000 (unclassified,
     * the main notes notebook) and 1010_1470585600008 (saved links).
     */
    public static void updateDataForNewVersion() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        if (DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid).findDataById("1010_1470585600000") == null) {
            new com.weldario.mark.service.manager.NotebookManager(new DBManager(CommUtils.getContext(), userInfo.userid))
                    .initDefaultNotebook("1010_1470585600000", 1, "");
        }
        addDefaultNotebook(userInfo, FavoriteManager.FAVORITE_NOTEBOOK_ID, R.string.favorite_notebook, 0, "favorite");
    }

    private static void addDefaultNotebook(UserInfo userInfo, String bookId, int nameId, int isMain, String ntype) {
        if (DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid).findDataById(bookId) != null) {
            return;
        }
        NoteBookInfo book = new NoteBookInfo();
        book.dataId = bookId;
        book.bookId = bookId;
        book.dataCategory = "1010";
        book.bookname = CommUtils.getContext().getString(nameId);
        book.isMain = isMain;
        book.ntype = ntype;
        book.createTime = Long.parseLong(bookId.substring(5));
        book.updateTime = book.createTime;
        DbDataInfo dbDataInfo = new DbDataInfo();
        book.initDbDataInfo(dbDataInfo);
        DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).addData(dbDataInfo);
        DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid).updateData(book);
    }

    /**
     * The newest version from the API (version.json: "version", "url", "info"); its url is
     * emptied when that version is the running one. IOException when the API cannot be read.
     */
    public static VersionInfo checkVersion() throws IOException {
        try {
            JSONObject json = new JSONObject(NetManager.get("version.json"));
            VersionInfo version = new VersionInfo();
            version.info = json.optString("info");
            if (!json.optString("version").equals(CommUtils.getVersion())) {
                version.url = json.optString("url");
            }
            return version;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
