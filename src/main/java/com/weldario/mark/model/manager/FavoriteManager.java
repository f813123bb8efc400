package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;

import org.json.JSONObject;

/**
 * The current user's saved links (category 1006), kept in the favorites notebook.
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
}
