package com.weldario.mark.model.entity;

/**
 * One row of the data table: any stored item (note, saved link, notebook, profile, ...) with its
 * notebook, title, JSON content, times, deleted flag, the path of its mail file, tags and locked flag.
 */
public class DbDataInfo extends BaseDataInfo {
    public String notebookId = "";
    public String title = "";
    public String content = "";
    public long updateTime;
    public int isDeleted;
    public String mailPath = "";
    /** The data's tags, comma separated. */
    public String tags = "";
    /** 1 while the data sits in a locked (password) notebook. */
    public int isLocked;
}
