package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A notebook (category 1010). ntype "" holds notes, "favorite" saved links; isMain 1 marks the
 * main notebook. Its data row keeps these fields in the content JSON.
 */
public class NoteBookInfo extends BaseDataInfo {
    public String bookId = "";
    public String bookname = "";
    public int isMain;
    public String ntype = "";
    public long updateTime;
    public CoverInfo coverInfo = new CoverInfo();

    /** The cover: a local image file, or the number of a built-in cover. */
    public static class CoverInfo implements Serializable {
        public FileInfo fileInfo;
        public String resourceId = "";
    }

    /** Fills a data row from this notebook. */
    public void initDbDataInfo(DbDataInfo dbDataInfo) {
        long now = System.currentTimeMillis();
        dbDataInfo.dataId = dataId;
        dbDataInfo.dataCategory = "1010";
        dbDataInfo.title = bookname;
        dbDataInfo.createTime = createTime == 0 ? now : createTime;
        dbDataInfo.updateTime = updateTime == 0 ? now : updateTime;
        try {
            JSONObject json = new JSONObject();
            json.put("bookname", bookname);
            json.put("isMain", isMain);
            json.put("ntype", ntype);
            json.put("cover", coverInfo.fileInfo == null ? "" : coverInfo.fileInfo.getPathFilename());
            json.put("resourceId", coverInfo.resourceId);
            dbDataInfo.content = json.toString();
        } catch (Exception e) {
            dbDataInfo.content = "";
        }
    }

    /** Reads a notebook back from its data row. */
    public void init(DbDataInfo dbDataInfo) {
        dataId = dbDataInfo.dataId;
        bookId = dbDataInfo.dataId;
        dataCategory = dbDataInfo.dataCategory;
        createTime = dbDataInfo.createTime;
        updateTime = dbDataInfo.updateTime;
        bookname = dbDataInfo.title;
        try {
            JSONObject json = new JSONObject(dbDataInfo.content);
            bookname = json.optString("bookname", bookname);
            isMain = json.optInt("isMain");
            ntype = json.optString("ntype");
            String cover = json.optString("cover");
            if (!cover.equals("")) {
                coverInfo.fileInfo = new FileInfo();
                coverInfo.fileInfo.setFile(cover);
            }
            coverInfo.resourceId = json.optString("resourceId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
