package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.SendMailInfo;
import com.weldario.mark.common.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * One row of the data table: any stored item (note, saved link, notebook, profile, ...) with its
 * notebook, title, JSON content, times, deleted flag, the path of its mail file, tags and locked flag.
 * The content's "files" array names the item's files: local paths, or "oss://bucket/dir/name"
 * once uploaded; other content fields may link the same paths.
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

    private transient File jsonFile;
    private ArrayList<String> movedPaths = new ArrayList<String>();

    public String buildJSONString() {
        try {
            JSONObject json = new JSONObject();
            json.put("dataId", dataId);
            json.put("dataCategory", dataCategory);
            json.put("createTime", createTime);
            json.put("notebookId", notebookId);
            json.put("title", title);
            json.put("content", content);
            json.put("updateTime", updateTime);
            json.put("isDeleted", isDeleted);
            json.put("tags", tags);
            json.put("isLocked", isLocked);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The row that buildJSONString wrote, or null. */
    public static DbDataInfo fromJSON(String text) {
        try {
            JSONObject json = new JSONObject(text);
            DbDataInfo info = new DbDataInfo();
            info.dataId = json.getString("dataId");
            info.dataCategory = json.optString("dataCategory");
            info.createTime = json.optLong("createTime");
            info.notebookId = json.optString("notebookId");
            info.title = json.optString("title");
            info.content = json.optString("content");
            info.updateTime = json.optLong("updateTime");
            info.isDeleted = json.optInt("isDeleted");
            info.tags = json.optString("tags");
            info.isLocked = json.optInt("isLocked");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the row as dir/dataId.json, the file getMailInfo attaches. */
    public void buildJsonFile(String dir) {
        jsonFile = new File(dir, dataId + ".json");
        FileUtils.saveContentToFile(buildJSONString(), jsonFile);
    }

    /** The data message: subject dataId, the JSON file and the local files attached. */
    public SendMailInfo getMailInfo() {
        SendMailInfo info = new SendMailInfo();
        info.subject = dataId;
        info.content = title;
        if (jsonFile != null) {
            info.attachments.add(jsonFile);
        }
        for (FileInfo fileInfo : getNeedUploadFiles()) {
            info.attachments.add(new File(fileInfo.getPathFilename()));
        }
        return info;
    }

    /** The content's "files" entries. */
    public ArrayList<String> getFilePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        try {
            JSONArray files = new JSONObject(content).optJSONArray("files");
            for (int i = 0; files != null && i < files.length(); i++) {
                paths.add(files.getString(i));
            }
        } catch (Exception ignored) {
        }
        return paths;
    }

    /** The files of the content that are local files on this device. */
    public ArrayList<FileInfo> getNeedUploadFiles() {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        for (String path : getFilePaths()) {
            if (!path.contains("://") && new File(path).isFile()) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFile(path);
                list.add(fileInfo);
            }
        }
        return list;
    }

    /** Notes that files of the folder oldPath move; replaceFileList rewrites their links. */
    public void replaceOssImgLink(String oldPath) {
        if (!movedPaths.contains(oldPath)) {
            movedPaths.add(oldPath);
        }
    }

    /** Rewrites every content link oldPath/name of a moved folder to the file's new path. */
    public void replaceFileList(ArrayList<FileInfo> list) {
        for (FileInfo fileInfo : list) {
            for (String oldPath : movedPaths) {
                FileInfo old = new FileInfo();
                old.filepath = oldPath;
                old.filename = fileInfo.filename;
                String from = old.getPathFilename();
                String to = fileInfo.getPathFilename();
                // links inside JSON strings may carry escaped slashes
                content = content.replace(from, to).replace(from.replace("/", "\\/"), to.replace("/", "\\/"));
            }
        }
        movedPaths.clear();
    }
}
