package com.weldario.mark.model.manager;

import android.content.Intent;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The current user, as saved in the preferences.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * The saved "userid", "password" and "email"; null while no userid is saved.
     */
    public UserInfo getUserInfo() {
        String userid = CommUtils.getPreference("userid");
        if (userid == null || userid.equals("")) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.userid = userid;
        userInfo.password = CommUtils.getPreference("password");
        userInfo.email = CommUtils.getPreference("email");
        return userInfo;
    }

    /**
     * The API's notice for this app (notice/{pkg}.json: "img", "url"), its image saved to a file.
     * onSuccess gets a HashMap: "img" the image file's path, "url" the page it leads to;
     * onFailed when there is no notice or it cannot be had.
     */
    public static void getIndexNotice(final String pkg, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(NetManager.get("notice/" + URLEncoder.encode(pkg, "UTF-8") + ".json"));
                    String img = json.getString("img");
                    File file = new File(GlobalFileAccessor.getInstance().dataCacheDir, "notice_" + CommUtils.md5(img));
                    NetManager.download(img, file);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("img", file.getAbsolutePath());
                    map.put("url", json.optString("url"));
                    callBack.onSuccess(map);
                } catch (Exception e) {
                    callBack.onFailed(e.getMessage());
                }
            }
        });
    }

    /** The number of changes not yet synced; 0 with no user. */
    public int getUnSyncCount() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? 0 : SyncManager.getInstance(userInfo).getSyncDataCount();
    }

    /** The background image the user chose (preference "main_background"), or null for the default. */
    public FileInfo getBackground() {
        String path = CommUtils.getPreference("main_background");
        if (path == null || path.equals("") || !new File(path).isFile()) {
            return null;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(path);
        return fileInfo;
    }

    /** The saved unlock gesture; "" when none is set. */
    public static String getGesture() {
        return CommUtils.getPreference("gesture");
    }

    /** True when the saved user is the device-id user (no account signed in). */
    public boolean isDidUser() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null && userInfo.userid.equals(CommUtils.getDeviceId());
    }

    /**
     * With no saved userId the device-id user is saved; then the main screen opens.
     */
    public static void isDidUser(String userId) {
        if (userId == null || userId.equals("")) {
            CommUtils.savePreference("userid", CommUtils.getDeviceId());
        }
        Intent intent = new Intent(YinjiApplication.getmMainAction());
        intent.setPackage(CommUtils.getContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommUtils.getContext().startActivity(intent);
    }

    /**
     * True for a signed-in account that lacks the e-mail address or password its mail sync
     * needs: it must sign in again.
     */
    public static boolean isNeedUpdateUserInfo() {
        UserInfo userInfo = getInstance().getUserInfo();
        if (userInfo == null || getInstance().isDidUser()) {
            return false;
        }
        return userInfo.email == null || userInfo.email.equals("")
                || userInfo.password == null || userInfo.password.equals("");
    }

    /**
     * Fetches the saved user's token from the API (user/{userid}/token.json, {"token": ...}) in
     * the background and saves it as "token"; the callback, if any, gets the token or the failure.
     */
    public void getToken(final ICallBack callBack) {
        final UserInfo userInfo = getUserInfo();
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (userInfo == null) {
                        throw new IllegalStateException("no user");
                    }
                    String token = new JSONObject(NetManager.get("user/" + URLEncoder.encode(userInfo.userid, "UTF-8")
                            + "/token.json")).getString("token");
                    CommUtils.savePreference("token", token);
                    if (callBack != null) {
                        callBack.onSuccess(token);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                }
            }
        });
    }
}
