/*
 * Resolves a letter paper to a ThemeInfo, installs the theme if needed and reports back, all
 * started by goToEditTheme. The lookup, download and unpacking run through AsyncTaskUtils; only
 * the final callback or toast is posted with runOnUiThread. Install success is judged by asking
 * TemplateManager again afterwards, not by whether any step threw.
 */
package com.weldario.app.note.compoment;

import android.app.Activity;

import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.service.manager.TemplateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Makes sure a theme is installed before its editor opens: the theme of that letter paper is
 * looked up in the API's theme list; when TemplateManager.isThemeInstalled is false its zip is
 * downloaded (THEME_ZIP_PATH/theme_id/letter_paper.zip) and unpacked into
 * THEME_PATH/theme_id/letter_paper. Then the listener hears onLoadThemeSuccess on the main
 * thread; a theme that cannot be had gives a toast instead.
 */
public class LoadThemeHelper {

    /**
     * Given the theme's id and letter paper once the theme is ready to edit.
     */
    public interface OnLoadThemeCompleteListener {
        void onLoadThemeSuccess(String theme_id, String letter_paper);
    }

    private final Activity activity;
    /**
     * Read only when the success step runs; while it is null, success passes silently.
     */
    private OnLoadThemeCompleteListener listener;

    public LoadThemeHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnLoadThemeCompleteListener(OnLoadThemeCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * @param themeName    the theme's family (e.g. "DiaryTheme"), for the log
     * @param letter_paper the letter paper of the theme to edit (e.g. "DiaryOne")
     */
    public void goToEditTheme(final String themeName, final String letter_paper) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                final ThemeInfo theme = findTheme(letter_paper);
                // Short-circuits: an installed theme skips install, and a theme missing from the
                // list skips both and ends in the toast.
                boolean ok = theme != null && (TemplateManager.isThemeInstalled(theme) || install(theme));
                CommLog.d("LoadThemeHelper", themeName + " " + letter_paper + (ok ? " ready" : " not available"));
                activity.runOnUiThread(ok ? new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // theme is non-null here, because this branch is taken only when ok is
                            // true.
                            listener.onLoadThemeSuccess(theme.theme_id, theme.letter_paper);
                        }
                    }
                } : new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.makeText(activity, R.string.theme_load_failed);
                    }
                });
            }
        });
    }

    private static ThemeInfo findTheme(String letter_paper) {
        // Linear scan of the theme list; the first entry with the same letter_paper wins, and no
        // match gives null.
        for (ThemeInfo info : TemplateManager.getThemeList()) {
            if (info.letter_paper.equals(letter_paper)) {
                return info;
            }
        }
        return null;
    }

    private static boolean install(ThemeInfo theme) {
        try {
            File zip = new File(ResourceManager.THEME_ZIP_PATH + File.separator + theme.theme_id, theme.letter_paper + ".zip");
            // An already downloaded zip is unpacked again without being fetched.
            if (!TemplateManager.isThemeDownloaded(theme)) {
                NetManager.download(theme.zip_url, zip);
            }
            unzip(zip, new File(ResourceManager.THEME_PATH + File.separator + theme.theme_id, theme.letter_paper));
            TemplateManager.initThemeJsonFile(theme);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return TemplateManager.isThemeInstalled(theme);
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are resolved under dir; an entry whose canonical path does not start
                // with dir plus a separator, such as ../x or dir itself, is skipped.
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made for each file, since entries may come without their directory
                // entries.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // each entry is copied on its own; closing out leaves the zip stream open for
                    // the next entry.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
