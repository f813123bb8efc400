/*
 * Tests TemplateManager in two parts. The first reads template, theme and favorite lists from an
 * ApiStubServer that serves JSON files laid out in a cache directory. The second writes and checks
 * the local info.json, theme.js, zip and index.html files that mark templates and themes as
 * installed or downloaded. setUp clears the directory above THEME_PATH so local files from earlier
 * tests do not count.
 */
package com.weldario.mark.service.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.stubs.ApiStubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

    @Before
    public void setUp() {
        CommUtils.setContext(RuntimeEnvironment.getApplication());
        FileUtils.deleteFile(new File(ResourceManager.THEME_PATH).getParentFile());
    }

    /**
     * Writes json at dir/path; the stub serves dir, and each list call below is expected to return
     * the matching file.
     */
    private static void lay(File dir, String path, String json) {
        FileUtils.saveContentToFile(json, new File(dir, path));
    }

    @Test
    public void readsTemplatesAndThemesFromApi() throws Exception {
        File dir = new File(CommUtils.getContext().getCacheDir(), "api");
        // The second list entry has no update field, yet it still parses and comes back second.
        lay(dir, "template/list.json", "[{\"protocol_name\":\"Diary\",\"update\":\"1\"},{\"protocol_name\":\"Todo\"}]");
        lay(dir, "template/Diary.json", "{\"protocol_name\":\"Diary\",\"update\":\"2\"}");
        lay(dir, "theme/list.json", "[{\"theme_id\":\"t1\",\"letter_paper\":\"DiaryOne\"}]");
        lay(dir, "theme/t1/templates.json", "[{\"theme_id\":\"t1\",\"protocol_name\":\"A\"},"
                + "{\"theme_id\":\"t1\",\"protocol_name\":\"B\",\"update\":\"5\"}]");
        lay(dir, "favorite/list.json", "[{\"template_id\":\"f1\"}]");
        ApiStubServer api = new ApiStubServer(dir, 0);
        try {
            CommUtils.savePreference("api_url", api.getUrl());
            assertEquals("Todo", TemplateManager.getTemplateList().get(1).protocol_name);
            // The per-name lookup reads Diary.json, whose update "2" differs from the list entry's
            // "1".
            assertEquals("2", TemplateManager.getTemplateUrlByName("Diary").update);
            assertNull(TemplateManager.getTemplateUrlByName("None"));
            assertEquals("DiaryOne", TemplateManager.getThemeList().get(0).letter_paper);
            assertEquals(2, TemplateManager.getThemeTemplateList("t1").size());
            // A theme with no templates file gives an empty list, not null.
            assertTrue(TemplateManager.getThemeTemplateList("t2").isEmpty());
            assertEquals("5", TemplateManager.getThemeTemplateInfo("t1", "B").update);
            assertNull(TemplateManager.getThemeTemplateInfo("t1", "C"));
            assertEquals("f1", TemplateManager.getFavoriteTemplateList().get(0).template_id);
        } finally {
            api.stop();
        }
        // With the stub stopped, the theme list is empty rather than an exception.
        assertTrue(TemplateManager.getThemeList().isEmpty());
    }

    @Test
    public void installsAndFindsLocalFiles() throws Exception {
        ThemeInfo theme = new ThemeInfo();
        theme.theme_id = "t1";
        theme.letter_paper = "DiaryOne";
        theme.update = "1";
        theme.thumbnail_url = "http://h/a/thumb.png";
        File themeInfo = new File(ResourceManager.THEME_PATH + "/t1", "info.json");
        assertFalse(TemplateManager.initThemeJsonFile(theme));
        assertEquals(ResourceManager.THEME_PATH + "/t1/DiaryOne/thumb.png",
                new JSONObject(FileUtils.getJsonFromSD(themeInfo)).getString("thumbnail_url"));
        assertTrue(TemplateManager.initThemeJsonFile(theme));
        theme.update = "2";
        assertFalse(TemplateManager.initThemeJsonFile(theme));
        // With a new update value, the old info.json is deleted instead of rewritten, and the call
        // returns false.
        assertFalse(themeInfo.exists());

        assertFalse(TemplateManager.isThemeInstalled(theme));
        // A theme counts as installed once THEME_PATH/t1/DiaryOne/info.json exists.
        FileUtils.saveContentToFile("{}", new File(ResourceManager.THEME_PATH + "/t1/DiaryOne", "info.json"));
        assertTrue(TemplateManager.isThemeInstalled(theme));
        assertFalse(TemplateManager.isThemeJsDownloaded(theme));
        TemplateManager.initThemeJsonFile(theme);
        // info.json is written again here, but the theme is listed as installed only once
        // t1/theme.js exists as well.
        assertTrue(TemplateManager.getLocalInstalledTheme().isEmpty());
        FileUtils.saveContentToFile("", new File(ResourceManager.THEME_PATH + "/t1", "theme.js"));
        assertTrue(TemplateManager.isThemeJsDownloaded(theme));
        assertEquals(Arrays.asList("t1"), TemplateManager.getLocalInstalledTheme());
        assertFalse(TemplateManager.isThemeDownloaded(theme));
        FileUtils.saveContentToFile("", new File(ResourceManager.THEME_ZIP_PATH + "/t1", "DiaryOne.zip"));
        // Downloaded means the zip THEME_ZIP_PATH/t1/DiaryOne.zip exists.
        assertTrue(TemplateManager.isThemeDownloaded(theme));

        TemplateInfo template = new TemplateInfo();
        template.protocol_name = "Diary";
        template.update = "1";
        assertFalse(TemplateManager.initTemplateJsonFile(null));
        // Unlike themes, the first template write already returns true.
        assertTrue(TemplateManager.initTemplateJsonFile(template));
        assertTrue(TemplateManager.initTemplateJsonFile(template));
        template.update = "2";
        assertFalse(TemplateManager.initTemplateJsonFile(template));
        File templateInfo = new File(ResourceManager.TEMPLATE_PATH + "/Diary", "info.json");
        // A changed update returns false, but this time the file is rewritten with "2" instead of
        // deleted.
        assertEquals("2", new JSONObject(FileUtils.getJsonFromSD(templateInfo)).getString("update"));
        assertEquals(Arrays.asList("Diary"), TemplateManager.getLocalInstalledTemplate());

        FavoriteTemplateInfo favorite = new FavoriteTemplateInfo();
        favorite.template_id = "f1";
        assertTrue(TemplateManager.flushLocalFavoriteTemplate(favorite));
        assertTrue(new File(ResourceManager.COLLECTION_TEMPLATE_PATH + "/f1", "info.json").exists());
        // Writing info.json is not enough for a favorite; it counts as installed only once
        // index.html exists.
        assertFalse(TemplateManager.isFavoriteTemplateInstalled(favorite));
        FileUtils.saveContentToFile("", new File(ResourceManager.COLLECTION_TEMPLATE_PATH + "/f1", "index.html"));
        assertTrue(TemplateManager.isFavoriteTemplateInstalled(favorite));
    }
}
