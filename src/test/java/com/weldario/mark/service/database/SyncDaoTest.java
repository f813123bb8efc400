/*
 * Exercises SyncDao, the per-user queue of local changes waiting to be pushed, for user "u1". A
 * row is keyed by dataId together with operate: adding the same pair again replaces it, while a
 * different operate adds a second row for the same id. Rows can be deleted by pair, by id, by a
 * list of row ids, or all at once. isSynced is true exactly when no queue row is left for an id.
 */
package com.weldario.mark.service.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldario.mark.model.entity.SyncInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncDaoTest {
    private final SyncDao dao = new SyncDao(RuntimeEnvironment.getApplication(), "u1");

    static SyncInfo sync(String dataId, String operate, String flag) {
        SyncInfo info = new SyncInfo();
        info.dataId = dataId;
        info.operate = operate;
        info.syncFlag = flag;
        return info;
    }

    @Test
    public void addReplacesPerDataIdAndOperate() {
        // An empty id is rejected: the call returns 0 and the table stays empty.
        assertEquals(0, dao.addData(sync("", "2001", "0")));
        assertFalse(dao.hasData());
        dao.addData(sync("a", "2001", "0"));
        // Same id and operate, so this replaces the first row and its flag becomes "1"; the next
        // add uses a different operate and makes a second row.
        dao.addData(sync("a", "2001", "1"));
        dao.addData(sync("a", "2002", "0"));
        ArrayList<SyncInfo> all = dao.findDataByAll();
        assertEquals(2, all.size());
        assertEquals("1", all.get(0).syncFlag);
        assertTrue(all.get(0)._id > 0);
        assertFalse(dao.isSynced("a"));
        // "b" was never queued, so it counts as synced.
        assertTrue(dao.isSynced("b"));
        assertNull(dao.findDataById("b"));

        dao.updateData(sync("a", "2002", "1"));
        // After updateData both rows carry flag "1", so the unlimited query finds two and a limit
        // of "1" returns one.
        assertEquals(2, dao.findDataByLimit("1", null).size());
        assertEquals(1, dao.findDataByLimit("1", "1").size());
        // Deleting by pair removes only the "2001" row, so looking up "a" by id now finds the
        // "2002" one.
        assertEquals(1, dao.deleteData(sync("a", "2001", "1")));
        assertEquals("2002", dao.findDataById("a").operate);
        assertEquals(1, dao.deleteData("a"));
        // With no rows left for "a", it counts as synced again.
        assertTrue(dao.isSynced("a"));
    }

    @Test
    public void batchAddAndDeleteByRowIds() {
        dao.addBatchData(new ArrayList<>(Arrays.asList(sync("x", "2001", "0"), sync("y", "2002", "0"), sync("z", "2003", "0"))));
        ArrayList<SyncInfo> all = dao.findDataByAll();
        assertEquals(3, all.size());
        // Only the two listed _id values are removed; the third row stays.
        dao.deleteData(new ArrayList<>(Arrays.asList(all.get(0)._id, all.get(1)._id)));
        assertEquals(1, dao.findDataByAll().size());
        assertTrue(dao.hasData());
        dao.deleteAllData();
        assertFalse(dao.hasData());
    }
}
