/*
 * File helpers that report failure through their return value instead of throwing, except
 * readStream. Writers go through openForWrite, which creates a missing parent folder, and text is
 * always read and written as UTF-8.
 */
package com.weldario.mark.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers. Writers create the parent folder first.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so only folders recurse; children go first
        // because delete fails on a non-empty folder. The result tells only whether the top file
        // itself was deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * The last path segment of a path or URL, e.g. "http://h/a/thumb.png" gives "thumb.png".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // With no '/' lastIndexOf is -1, so the whole string comes back; a path ending in '/'
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getJsonFromSD(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            // A read error gives "", the same as an empty file.
            return "";
        }
    }

    public static boolean saveContentToFile(String content, File file) {
        try (OutputStream out = openForWrite(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveStreamToFile(InputStream in, File file) {
        try (OutputStream out = openForWrite(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The input stream is closed here in every case, so the caller hands it over and must
            // not reuse it.
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static OutputStream openForWrite(File file) throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so content is replaced, not appended.
        return new FileOutputStream(file);
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Bytes are collected whole before decoding, so a multi-byte UTF-8 character split across
        // two reads still decodes; the caller keeps and closes in.
        return out.toString("UTF-8");
    }
}
