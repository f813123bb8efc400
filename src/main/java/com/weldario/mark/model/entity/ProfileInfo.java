package com.weldario.mark.model.entity;

import org.json.JSONObject;

/**
 * The user's profile (category 1000): headImg is a local path or a URL from the content JSON.
 */
public class ProfileInfo extends BaseDataInfo {
    public String headImg;

    public ProfileInfo() {
    }

    public void init(DbDataInfo dbDataInfo) {
        dataId = dbDataInfo.dataId;
        dataCategory = dbDataInfo.dataCategory;
        createTime = dbDataInfo.createTime;
        try {
            JSONObject json = new JSONObject(dbDataInfo.content);
            headImg = json.has("headImg") ? json.getString("headImg") : null;
        } catch (Exception e) {
            headImg = null;
        }
    }
}
