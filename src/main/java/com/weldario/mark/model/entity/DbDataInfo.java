package com.weldario.mark.model.entity;

/**
 * One row of the data table: any stored item (note, saved link, notebook, profile, ...) with its
 * notebook, title, JSON content, times, deleted flag and the path of its mail file.
 */
public class DbDataInfo extends BaseDataInfo {
    public String notebookId = "";
    public String title = "";
    public String content = "";
    public long updateTime;
    public int isDeleted;
    public String mailPath = "";
}
