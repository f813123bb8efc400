/*
 * A saved-link view built from a data row.
 */
package com.weldario.mark.model.entity;

import org.json.JSONObject;

/**
 * A saved link (category 1006): its url in the content JSON, its title and notebook.
 */
public class FavoriteDataInfo extends BaseDataInfo {
    public String notebookId = "";
    public String title = "";
    public String url = "";
    public long updateTime;

    public FavoriteDataInfo() {
    }

    /**
     * Copies the row's shared fields and reads url from the content JSON; content that is not a
     * JSON object, or has no url key, leaves url "". isDeleted, tags and isLocked are not carried
     * over.
     */
    public void init(DbDataInfo dbDataInfo) {
        dataId = dbDataInfo.dataId;
        dataCategory = dbDataInfo.dataCategory;
        createTime = dbDataInfo.createTime;
        updateTime = dbDataInfo.updateTime;
        notebookId = dbDataInfo.notebookId;
        title = dbDataInfo.title;
        try {
            url = new JSONObject(dbDataInfo.content).optString("url");
        } catch (Exception e) {
            url = "";
        }
    }
}
