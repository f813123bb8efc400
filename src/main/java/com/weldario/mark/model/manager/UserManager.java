package com.weldario.mark.model.manager;

import android.content.Intent;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;

import org.json.JSONObject;

import java.net.URLEncoder;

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
