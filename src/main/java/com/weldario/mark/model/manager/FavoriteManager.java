package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.database.DataDao;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The current user's saved links (category 1006), kept in the favorites notebook(s).
 */
public class FavoriteManager {
    public static final String FAVORITE_NOTEBOOK_ID = "1010_1470585600008";
    private static long lastTime;

    /**
     * Saves url as a saved link in the favorites notebook and queues it for sync (2001), in the
     * background. The callback gets the new dataId, or fails for an empty url or no user.
     */
    public static void addFavorite(final String url, final String title, final ICallBack callBack) {
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (url == null || url.trim().equals("") || userInfo == null) {
            callBack.onFailed(url == null || url.trim().equals("") ? "empty url" : "no user");
            return;
        }
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DbDataInfo info = new DbDataInfo();
                    info.createTime = nextTime();
                    info.updateTime = info.createTime;
                    info.dataId = "1006_" + info.createTime;
                    info.dataCategory = "1006";
                    info.notebookId = FAVORITE_NOTEBOOK_ID;
                    info.title = title == null || title.equals("") ? url : title;
                    info.content = new JSONObject().put("url", url).toString();
                    if (DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).addData(info) == -1) {
                        callBack.onFailed("not saved");
                        return;
                    }
                    SyncManager.setSyncData("2001", userInfo.userid, info);
                    callBack.onSuccess(info.dataId);
                } catch (Exception e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /** A time in ms later than any given before, so ids made in the same ms differ. */
    private static synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /**
     * On a worker thread: the entries of a notebook that are not in the trash, size of them from
     * offset, as their typed entities; onSuccess(ArrayList&lt;BaseDataInfo&gt;), onFailed with no user.
     */
    public static void asyncGetDataByNoteBook(final ICallBack callBack, final String notebookId, final int offset, final int size) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo == null) {
                    callBack.onFailed("no user");
                    return;
                }
                ArrayList<BaseDataInfo> list = new ArrayList<BaseDataInfo>();
                for (DbDataInfo dbDataInfo : DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                        .findDataByNotebook(notebookId, offset, size)) {
                    list.add(toEntity(dbDataInfo));
                }
                callBack.onSuccess(list);
            }
        });
    }

    /**
     * A page (size from offset, newest first) of the saved links created from start to end (ms).
     * isLocked false leaves out the links in locked notebooks. The callback gets an
     * ArrayList&lt;BaseDataInfo&gt; on a worker thread.
     */
    public static void asyncGetDataByCalendar(Boolean isLocked, int offset, int size, long start, long end,
                                              ICallBack iCallBack) {
        asyncGetData(DataDao.BY_TIME, new String[]{String.valueOf(start), String.valueOf(end)}, isLocked, offset,
                size, iCallBack);
    }

    /**
     * A page of the saved links that carry tag, as asyncGetDataByCalendar.
     */
    public static void asyncGetDataByTag(Boolean isLocked, String tag, int offset, int size, ICallBack iCallBack) {
        asyncGetData(DataDao.BY_TAG, new String[]{tag}, isLocked, offset, size, iCallBack);
    }

    private static void asyncGetData(final String filter, final String[] args, final Boolean isLocked,
                                     final int offset, final int size, final ICallBack iCallBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo == null) {
                    iCallBack.onFailed("no user");
                    return;
                }
                ArrayList<String> categories = new ArrayList<String>();
                categories.add("1006");
                ArrayList<BaseDataInfo> list = new ArrayList<BaseDataInfo>();
                for (DbDataInfo dbDataInfo : DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
                        .findLiveData(filter, args, categories, isLocked, offset, size)) {
                    list.add(toEntity(dbDataInfo));
                }
                iCallBack.onSuccess(list);
            }
        });
    }

    /** How many saved links the user has outside the trash. */
    public static int getTotalNum() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return 0;
        }
        return DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid).countByCategory("1006");
    }

    /** The entity DataManager names for the row's category, or the row itself. */
    private static BaseDataInfo toEntity(DbDataInfo dbDataInfo) {
        String type = DataManager.getDataTypeByCategory(dbDataInfo.dataCategory);
        if (type.equals("")) {
            return dbDataInfo;
        }
        try {
            Object entity = Class.forName("com.weldario.mark.model.entity." + type).newInstance();
            entity.getClass().getMethod("init", DbDataInfo.class).invoke(entity, dbDataInfo);
            return (BaseDataInfo) entity;
        } catch (Exception e) {
            e.printStackTrace();
            return dbDataInfo;
        }
    }
}
