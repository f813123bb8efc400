/*
 * Exercises PullDao, the per-user table of server messages waiting to be pulled, on a Robolectric
 * database for user "u1". The tests pin down its rules: rows with empty or null ids are skipped,
 * and a repeated dataId keeps the first row. Listing puts the highest version first. Error counts
 * and deletes work per dataId, and missing ids give 0 instead of failing.
 */
package com.weldario.mark.service.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weldario.mark.model.entity.PullInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PullDaoTest {
    private final PullDao dao = new PullDao(RuntimeEnvironment.getApplication(), "u1");

    private static PullInfo pull(String dataId, int version, int error) {
        PullInfo info = new PullInfo();
        info.dataId = dataId;
        info.version = version;
        info.operate = "2001";
        info.folder = "INBOX";
        info.error = error;
        info.email = "u1@localhost";
        return info;
    }

    @Test
    public void addSkipsEmptyAndExistingIdsAndFindsRows() {
        dao.addData(pull("", 1, 0));
        dao.addData(pull("a", 3, 5));
        // Ignored because "a" already exists: the version stays 3 instead of becoming 9.
        dao.addData(pull("a", 9, 0));
        assertEquals(1, dao.findDataByAll().size());
        PullInfo a = dao.findDataByID("a");
        assertEquals(3, a.version);
        // addData stores error 0 whatever the row carries (5 here), while addBatchData in the next
        // test keeps the given count.
        assertEquals(0, a.error);
        assertEquals("INBOX", a.folder);
        assertNull(dao.findDataByID("missing"));
    }

    @Test
    public void batchKeepsFirstCopyAndListsHighestVersionFirst() {
        // The second "b" (version 4) and the null-id row are dropped, so "b" keeps version 2 and
        // error 1.
        dao.addBatchData(new ArrayList<>(Arrays.asList(pull("b", 2, 1), pull("c", 7, 0), pull("b", 4, 0), pull(null, 1, 0))));
        ArrayList<PullInfo> all = dao.findDataByAll();
        assertEquals(2, all.size());
        assertEquals("c", all.get(0).dataId);
        assertEquals(2, dao.findDataByID("b").version);
        // 7 comes from "c"; after deleteAllData the empty table gives 0.
        assertEquals(7, dao.getMaxVersion());
        assertEquals(1, dao.getErrorCount("b"));
        dao.updateErrorCount("b", 4);
        assertEquals(4, dao.getErrorCount("b"));
        assertEquals(0, dao.getErrorCount("missing"));
        // deleteData returns the number of rows removed: 1 the first time and 0 once the row is
        // gone.
        assertEquals(1, dao.deleteData("b"));
        assertEquals(0, dao.deleteData("b"));
        dao.deleteAllData();
        assertEquals(0, dao.findDataByAll().size());
        assertEquals(0, dao.getMaxVersion());
    }
}
