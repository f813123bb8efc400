/*
 * Creates and stores a default notebook, and reads notebooks back, through the DAOs that the
 * injected DBManager hands out. initDefaultNotebook fills a NoteBookInfo with a fixed category and
 * a localized name, and copies a default cover image from the app assets to disk if it is not
 * there yet. It then points the cover at that file and writes a data row followed by the notebook
 * row.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.R;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.io.InputStream;

public class NotebookManager {

    private DBManager dbManager;

    public NotebookManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public NoteBookInfo getNoteBookInfo(String bookId){
        return dbManager.getNoteBookDAO("").findDataById(bookId);
    }

    /**
     * notebookId becomes both dataId and bookId, so the data row and the notebook row share one
     * key.
     */
    public NoteBookInfo initDefaultNotebook(String notebookId, int isMain, String ntype){
        NoteBookInfo noteBookInfo = new NoteBookInfo();
        //1、设置笔记类型
        noteBookInfo.dataCategory = "1010";
        //2、设置笔记本名称
        noteBookInfo.bookname = CommUtils.getContext().getResources().getString(R.string.unclassified);
        //3、设置笔记本Id
        noteBookInfo.dataId = notebookId;
        noteBookInfo.bookId = notebookId;
        //4、设置笔记本来源
        noteBookInfo.ntype = ntype;
        //5、设置是否Mark本
        noteBookInfo.isMain =isMain;

        // Cover-copy failures are only printed; the method still goes on and points the cover at
        // the expected path even if the file was not written.
        try {
            //6、设置笔记本封面并落地
            File folderPath = new File(ResourceManager.NOTEBOOK_COVER_PATH);
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
            File targetFile = new File(ResourceManager.NOTEBOOK_COVER_PATH, "cover_default.png");
            // The asset is copied only when the file is absent, so an existing cover is never
            // overwritten.
            if(!targetFile.exists()){
                InputStream inputStream = CommUtils.getContext().getAssets().open("notebook/cover_default.png");
                FileUtils.saveStreamToFile(inputStream, targetFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        FileInfo fileInfo = new FileInfo();
        fileInfo.setFile(ResourceManager.NOTEBOOK_COVER_PATH + File.separator + "cover_default.png");
        noteBookInfo.coverInfo.fileInfo = fileInfo;

        //7、插入data数据库
        DbDataInfo dbDataInfo = new DbDataInfo();
        // initDbDataInfo fills dbDataInfo from the notebook before replaceData stores it; the data
        // row is written before the notebook row is updated.
        noteBookInfo.initDbDataInfo(dbDataInfo);
        dbManager.getDataDAO("").replaceData(dbDataInfo);
        dbManager.getNoteBookDAO("").updateData(noteBookInfo);
        return noteBookInfo;
    }
}
