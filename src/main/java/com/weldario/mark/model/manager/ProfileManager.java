package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;

/**
 * The user's profile as ProfileWorker keeps it.
 */
public class ProfileManager {

    /** Never null; headImg is null while the user has no head image. */
    public static ProfileInfo getProfile(String userid) {
        ProfileInfo profileInfo = new ProfileInfo();
        String headImg = CommUtils.getPreference("headImg");
        profileInfo.headImg = headImg == null || headImg.equals("") ? null : headImg;
        return profileInfo;
    }
}
