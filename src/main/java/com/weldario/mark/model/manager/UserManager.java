package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;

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
}
