/*
 * Keeps one set of per-user folders for each user, cached in a map keyed by the absolute path of
 * that user's root, <filesDir>/users/<userId>. Building an accessor creates the root and every
 * category folder with mkdirs, so the paths it holds exist at that moment; getInstance rebuilds it
 * when the root has disappeared.
 */
package com.weldario.mark.common.file;

import com.weldario.mark.common.utils.CommUtils;

import java.io.File;
import java.util.HashMap;

/**
 * The per-user folders under the app's files dir, one for each data category's mail files.
 * Folders are created on first use.
 */
public class FileAccessor {
    private static final HashMap<String, FileAccessor> instances = new HashMap<String, FileAccessor>();

    public File userPath;
    public File categoryProfilePath;
    public File categoryNotePath;
    public File categoryRemindPath;
    public File categoryPicturePath;
    public File categoryFeedbackPath;
    public File categoryCollectionPath;
    public File categoryMarkDataPath;
    public File categoryMemoPath;
    public File categoryCardStoryPath;
    public File categoryNoteBookPath;

    private FileAccessor(File root) {
        userPath = root;
        categoryProfilePath = folder("1000");
        categoryNotePath = folder("1001");
        categoryRemindPath = folder("1002");
        categoryPicturePath = folder("1003");
        categoryFeedbackPath = folder("1004");
        categoryCollectionPath = folder("1006");
        categoryMarkDataPath = folder("1007");
        categoryMemoPath = folder("1008");
        categoryCardStoryPath = folder("1009");
        categoryNoteBookPath = folder("1010");
    }

    private File folder(String name) {
        File dir = new File(userPath, name);
        // mkdirs also creates userPath and any parent when missing, and does nothing for a folder
        // that already exists.
        dir.mkdirs();
        return dir;
    }

    /** One accessor per user under the current context's files dir. */
    public static synchronized FileAccessor getInstance(String userId) {
        File root = new File(new File(CommUtils.getContext().getFilesDir(), "users"), userId);
        String key = root.getAbsolutePath();
        FileAccessor accessor = instances.get(key);
        // A missing root means the folders were removed, so a new accessor recreates them and
        // replaces the cached one.
        if (accessor == null || !root.exists()) {
            accessor = new FileAccessor(root);
            instances.put(key, accessor);
        }
        return accessor;
    }
}
