/*
 * Handles template and theme metadata. Remote lists and lookups go through NetManager, and most of
 * those wrappers print any exception and return the empty list they started with. Local
 * installation state is judged only by marker files (info.json, theme.js, index.html or a zip)
 * under the ResourceManager directories. The init and flush methods write an info.json describing
 * an item. They compare its stored "update" value with the remote one to detect a stale file, and
 * their Boolean result reports whether the local state was kept.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class TemplateManager {
    /**
     * Base directory used only by getTemplateName.
     */
    private String templatePath;

    public TemplateManager(String tpath) {
        this.templatePath = tpath;
    }

    /**
     * Returns the first path segment below templatePath; with templatePath "/t",
     * "/t/letter/index.html" gives "letter", while "/t/letter" gives null because no separator
     * follows the name. It also gives null when fpath does not contain templatePath.
     */
    private String getTemplateName(String fpath) {
        String tname = null;
        if (fpath.contains(this.templatePath)) {
            String s = fpath.replace(this.templatePath + File.separator, "");
            if (s.contains(File.separator)) {
                tname = s.substring(0, s.indexOf(File.separator));
            }
        }
        return tname;
    }

    /**
     * On any exception the empty list created above is returned instead of a remote result.
     */
    public static ArrayList<TemplateInfo> getTemplateList() {
        ArrayList<TemplateInfo> list = new ArrayList<>();
        try {
            list = NetManager.getTemplate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * listFiles returns null when TEMPLATE_PATH is missing, which yields an empty list; a
     * directory counts only if it holds info.json and its path has no "/." segment.
     */
    public static ArrayList<String> getLocalInstalledTemplate() {
        ArrayList<String> installedTemplate = new ArrayList<String>();
        File file = new File(ResourceManager.TEMPLATE_PATH);
        File[] files = file.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory() && !f.getPath().contains("/.")) {
                    String templateName = f.getName();
                    File infoFile = new File(f.getAbsolutePath(), "info.json");
                    if (infoFile.exists()) {
                        installedTemplate.add(templateName);
                    }
                }
            }
        return installedTemplate;
    }

    /**
     * Same scan as for templates, but a theme directory must hold both info.json and theme.js.
     */
    public static ArrayList<String> getLocalInstalledTheme() {
        ArrayList<String> installedTheme = new ArrayList<String>();
        File file = new File(ResourceManager.THEME_PATH);
        File[] files = file.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory() && !f.getPath().contains("/.")) {
                    String themeId = f.getName();
                    File infoFile = new File(f.getAbsolutePath(), "info.json");
                    File themejsFile = new File(f.getAbsolutePath(), "theme.js");
                    if (infoFile.exists() && themejsFile.exists())
                        installedTheme.add(themeId);
                }
            }
        return installedTheme;
    }

    /**
     * Returns null both when the lookup finds nothing and when it throws IOException; other
     * exceptions still propagate.
     */
    public static TemplateInfo getTemplateUrlByName(String templateName) {
        TemplateInfo templateByName;
        try {
            templateByName = NetManager.getTemplateByName(templateName);
            if (templateByName != null)
                return templateByName;
        } catch (IOException ignored) {
        }
        return null;
    }

    public static ArrayList<ThemeInfo> getThemeList() {
        ArrayList<ThemeInfo> themeInfos = new ArrayList<>();
        try {
            themeInfos = NetManager.getThemeList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeInfos;
    }

    /**
     * Only this method is synchronized, so calls to it are serialized on the class, but it does
     * not lock against the other methods.
     */
    public static synchronized ArrayList<TemplateInfo> getThemeTemplateList(String themeId) {
        ArrayList<TemplateInfo> list = new ArrayList<>();
        try {
            list = NetManager.getTemplateListByThemeId(themeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Not wrapped in try, so exceptions from NetManager reach the caller; returns the first
     * template whose protocol_name equals templateName, or null.
     */
    public static TemplateInfo getThemeTemplateInfo(String theme_id, String templateName) {
        TemplateInfo result = null;
        ArrayList<TemplateInfo> templateInfoArrayList = NetManager.getTemplateListByThemeId(theme_id);
        if (!templateInfoArrayList.isEmpty()) {
            for (TemplateInfo templateInfo : templateInfoArrayList) {
                if (templateInfo.protocol_name.equals(templateName)) {
                    result = templateInfo;
                    break;
                }
            }
        }
        return result;
    }

    public static ArrayList<FavoriteTemplateInfo> getFavoriteTemplateList() {
        ArrayList<FavoriteTemplateInfo> favoriteTemplateInfos = new ArrayList<>();
        try {
            favoriteTemplateInfos = NetManager.getFavoriteTemplateList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favoriteTemplateInfos;
    }

    public static Boolean isThemeJsDownloaded(ThemeInfo themeInfo) {
        String path = ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id;
        return new File(path, "theme.js").exists();
    }

    /**
     * Checks THEME_PATH/theme_id/letter_paper/info.json, one level deeper than the theme.js check
     * above.
     */
    public static Boolean isThemeInstalled(ThemeInfo themeInfo) {
        String path = ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id + File.separator + themeInfo.letter_paper;
        return new File(path, "info.json").exists();
    }

    public static Boolean isFavoriteTemplateInstalled(FavoriteTemplateInfo favoriteTemplateInfo) {
        String path = ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + favoriteTemplateInfo.template_id;
        return new File(path, "index.html").exists();
    }

    /**
     * The zip sits under THEME_ZIP_PATH/theme_id and is named after letter_paper.
     */
    public static Boolean isThemeDownloaded(ThemeInfo themeInfo) {
        String path = ResourceManager.THEME_ZIP_PATH + File.separator + themeInfo.theme_id;
        return new File(path, themeInfo.letter_paper + ".zip").exists();
    }

    /**
     * Returns true only when info.json already exists and either has no "update" key or one equal
     * to themeInfo.update. A stale file is deleted but not rewritten here, and a missing file is
     * written fresh; both cases return false.
     */
    public static Boolean initThemeJsonFile(ThemeInfo themeInfo) {
        String Basepath = ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id;
        File jsonFile = new File(Basepath, "info.json");
        Boolean initstatus = true;
        try {
            File baseDirectory = new File(Basepath);
            if (!baseDirectory.exists()) {
                baseDirectory.mkdirs();
            }
            if (jsonFile.exists()) {
                String jsonContent = FileUtils.getJsonFromSD(jsonFile);
                JSONObject jsonObject = new JSONObject(jsonContent);

                if (jsonObject.has("update")) {
                    //只有 update 不一致时才删除旧的信息文件
                    if (!jsonObject.getString("update").equals(themeInfo.update)) {
                        FileUtils.deleteFile(jsonFile);
                        initstatus = false;
                    }
                }
            } else {
                String thumbnail_name = FileUtils.getFileName(themeInfo.thumbnail_url);
                themeInfo.thumbnail_url = Basepath + File.separator + themeInfo.letter_paper + File.separator + thumbnail_name;
                String jsonContent = themeInfo.buildJSONString();
                FileUtils.saveContentToFile(jsonContent, jsonFile);
                initstatus = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(jsonFile);
            initstatus = false;
        }
        return initstatus;
    }

    public static Boolean initTemplateJsonFile(TemplateInfo templateInfo) {
        if (templateInfo == null) {
            return false;
        } else {
            String Basepath;
            Boolean initstatus = true;
            // A non-empty theme_id puts the template under its theme directory; otherwise it goes
            // under TEMPLATE_PATH.
            if (!templateInfo.theme_id.equals("")) {
                Basepath = ResourceManager.THEME_PATH + File.separator + templateInfo.theme_id + File.separator + templateInfo.protocol_name;
            } else {
                Basepath = ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name;
            }
            File jsonFile = new File(Basepath, "info.json");
            try {
                File baseDirectory = new File(Basepath);
                if (!baseDirectory.exists()) {
                    baseDirectory.mkdirs();
                }
                // Unlike the theme version, this check affects only the return value; info.json is
                // rewritten below whether or not it was stale.
                if (jsonFile.exists()) {
                    String jsonContent = FileUtils.getJsonFromSD(jsonFile);
                    JSONObject jsonObject = new JSONObject(jsonContent);

                    if (jsonObject.has("update")) {
                        //只有 update 不一致时才删除旧的信息文件
                        if (!jsonObject.getString("update").equals(templateInfo.update)) {
                            FileUtils.deleteFile(jsonFile);
                            initstatus = false;
                        }
                    }
                }
                String thumbnail_name = FileUtils.getFileName(templateInfo.thumbnail_url);
                templateInfo.thumbnail_url = Basepath + File.separator + thumbnail_name;
                String jsonContent = templateInfo.buildJSONString();
                // An empty serialization writes nothing and returns false; a stale file deleted
                // above then stays absent.
                if (!jsonContent.equals("")) {
                    FileUtils.saveContentToFile(jsonContent, jsonFile);
                } else {
                    initstatus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.deleteFile(jsonFile);
                initstatus = false;
            }
            return initstatus;
        }
    }

    /**
     * Rewrites info.json unconditionally under COLLECTION_TEMPLATE_PATH/template_id, with no
     * "update" comparison; returns false only when an exception occurs.
     */
    public static Boolean flushLocalFavoriteTemplate(FavoriteTemplateInfo favoriteTemplateInfo) {

        String Basepath = ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + favoriteTemplateInfo.template_id;

        File jsonFile = new File(Basepath, "info.json");
        try {
            File baseDirectory = new File(Basepath);
            if (!baseDirectory.exists()) {
                baseDirectory.mkdirs();
            }
            if (jsonFile.exists()) {
                FileUtils.deleteFile(jsonFile);
            }
            String jsonContent = favoriteTemplateInfo.buildJSONString();
            FileUtils.saveContentToFile(jsonContent, jsonFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
