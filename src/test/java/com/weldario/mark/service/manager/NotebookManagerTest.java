/*
 * Checks that initDefaultNotebook stores a notebook with the localized "unclassified" name, the
 * given isMain and ntype, and the default cover image. The same call also writes a data row titled
 * with that name. The cover file is created when it is missing; on the second call it already
 * exists, so it is left as is.
 */
package com.weldario.mark.service.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotebookManagerTest {

    @Test
    public void storesDefaultNotebookWithCoverOnce() {
        CommUtils.setContext(RuntimeEnvironment.getApplication());
        DBManager dbManager = new DBManager(CommUtils.getContext(), "u1");
        NotebookManager manager = new NotebookManager(dbManager);
        File cover = new File(ResourceManager.NOTEBOOK_COVER_PATH, "cover_default.png");
        // Deleted first so the first call has to create the cover, whatever an earlier run left
        // behind.
        FileUtils.deleteFile(cover);

        manager.initDefaultNotebook("1010_1470585600000", 1, "");
        NoteBookInfo read = manager.getNoteBookInfo("1010_1470585600000");
        String name = CommUtils.getContext().getString(R.string.unclassified);
        assertEquals(name, read.bookname);
        assertEquals(1, read.isMain);
        assertEquals("", read.ntype);
        assertEquals(cover.getAbsolutePath(), read.coverInfo.fileInfo.getPathFilename());
        // A non-empty file shows the cover image was actually written, not just referenced.
        assertTrue(cover.length() > 0);
        assertEquals(name, dbManager.getDataDAO("").findDataById("1010_1470585600000").title);

        // Marker text that would be lost if the second call wrote the cover again.
        FileUtils.saveContentToFile("kept", cover);
        manager.initDefaultNotebook("1010_1470585600008", 0, "favorite");
        assertEquals("kept", FileUtils.getJsonFromSD(cover));
        assertNotNull(manager.getNoteBookInfo("1010_1470585600008"));
        assertEquals("favorite", manager.getNoteBookInfo("1010_1470585600008").ntype);
    }
}
