/*
 * A screen-side copy of a note's data row.
 */
package com.weldario.mark.model.entity;

/**
 * A note (categories 1001, 1003, 1008, 1009) as the screens show it.
 */
public class NoteDataInfo extends BaseDataInfo {
    public String notebookId = "";
    public String title = "";
    public String content = "";
    public String tags = "";
    public long updateTime;

    public NoteDataInfo() {
    }

    /**
     * content stays the row's raw JSON string, unparsed; isDeleted, mailPath and isLocked are not
     * copied, so this object cannot rebuild a full row.
     */
    public void init(DbDataInfo dbDataInfo) {
        dataId = dbDataInfo.dataId;
        dataCategory = dbDataInfo.dataCategory;
        createTime = dbDataInfo.createTime;
        updateTime = dbDataInfo.updateTime;
        notebookId = dbDataInfo.notebookId;
        title = dbDataInfo.title;
        content = dbDataInfo.content;
        tags = dbDataInfo.tags;
    }
}
