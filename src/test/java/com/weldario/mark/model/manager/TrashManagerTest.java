/*
 * Covers the trash lifecycle for user u1: moving rows in, listing them, restoring them to a
 * notebook and deleting them for good. row() writes a data row straight into the u1 table, with
 * its category taken from the id and a mail path derived from its fields. Result collects
 * whichever callback an asynchronous call uses, so each test can wait on it. Deletion is checked
 * across the data, mark, tag and trash tables, the mail file and the delete broadcast.
 */
package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.manager.MailManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrashManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CommUtils.setContext(context);
        CommUtils.savePreference("userid", "u1");
    }

    private DbDataInfo row(String dataId, String notebookId, int deleted) {
        DbDataInfo info = new DbDataInfo();
        info.dataId = dataId;
        // The category is the first four characters of the id, so "1006_2" gives "1006".
        info.dataCategory = dataId.substring(0, 4);
        info.notebookId = notebookId;
        info.isDeleted = deleted;
        info.title = dataId;
        // The path is computed from the row's fields and stored with the row, so the deletion test
        // can place a file there.
        info.mailPath = MailManager.getMailPath("u1", info);
        DBManager.getDataDAO(context, "u1").replaceData(info);
        return info;
    }

    /**
     * Implements both callback interfaces, so one object serves the calls that report a message
     * and the one that hands back a list. Whichever fires stores its value and releases the latch.
     */
    private static final class Result implements ICallBack, ICallBackManager {
        final CountDownLatch done = new CountDownLatch(1);
        Object value;

        public void onSuccess(Object... msg) {
            value = msg[0];
            done.countDown();
        }

        public void onFailed(Object... msg) {
            // Failure is stored as "failed" so tests can tell it apart from a success message.
            value = "failed";
            done.countDown();
        }

        public void onSuccess(ArrayList list) {
            value = list;
            done.countDown();
        }

        Object await() throws InterruptedException {
            // Fails the test if no callback arrives within 5 seconds, instead of blocking forever.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return value;
        }
    }

    @Test
    public void movesRowsToTrashAndListsThem() throws Exception {
        row("1001_1", "1010_a", 0);
        row("1006_2", "1010_a", 0);
        Result moved = new Result();
        // The unknown id does not fail the batch. The success message still comes back, and the
        // known row is flagged and marked as not synced.
        TrashManager.asyncMoveToTrashBatch(new ArrayList<>(Arrays.asList("1001_1", "1001_none")), moved);
        assertEquals("操作成功", moved.await());
        assertEquals(1, DataManager.getDbDataInfoById("1001_1").isDeleted);
        assertFalse(SyncManager.isSynced("1001_1"));

        BaseDataInfo item = new BaseDataInfo();
        item.dataId = "1006_2";
        // This variant takes entities and has no callback, so the loop polls the row for up to 50
        // rounds of 100 ms until its deleted flag changes.
        TrashManager.asyncMoveToTrashBatchNew(new ArrayList<>(Arrays.asList(item)));
        for (int i = 0; i < 50 && DataManager.getDbDataInfoById("1006_2").isDeleted == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, TrashManager.getTrashDataList().size());

        Result all = new Result();
        TrashManager.asyncGetAllTrashDataNew(all);
        ArrayList<?> list = (ArrayList<?>) all.await();
        assertEquals(2, list.size());
        for (Object o : list) {
            // The note row comes back as NoteDataInfo and the other row as a different type, so
            // the type picks which id to expect.
            assertEquals(o instanceof NoteDataInfo ? "1001_1" : "1006_2", ((BaseDataInfo) o).dataId);
        }
    }

    @Test
    public void recoversIntoDefaultThenMainNotebook() throws Exception {
        NoteBookInfo kept = new NoteBookInfo();
        kept.bookId = "1010_kept";
        DBManager.getNoteBookDAO(context, "u1").updateData(kept);
        NoteBookInfo favorites = new NoteBookInfo();
        favorites.bookId = "1010_1470585600008";
        favorites.ntype = "favorite";
        DBManager.getNoteBookDAO(context, "u1").updateData(favorites);
        // Three trashed rows: one whose notebook was never stored, one in a stored notebook, and
        // one in the favorites notebook.
        row("1001_1", "1010_gone", 1);
        row("1001_2", "1010_kept", 1);
        row("1006_3", "1010_1470585600008", 1);
        Result first = new Result();
        TrashManager.asyncRecoverTrashData(new ArrayList<>(Arrays.asList("1001_1", "1006_3", "1001_2")), first);
        assertEquals("恢复成功", first.await());
        // With no main notebook stored, a row whose notebook is missing lands in
        // "1010_1470585600000", and the restore clears its deleted flag.
        assertEquals("1010_1470585600000", DataManager.getDbDataInfoById("1001_1").notebookId);
        assertEquals("1010_kept", DataManager.getDbDataInfoById("1001_2").notebookId);
        // a saved link goes back to its favorites notebook
        assertEquals("1010_1470585600008", DataManager.getDbDataInfoById("1006_3").notebookId);
        assertEquals(0, DataManager.getDbDataInfoById("1001_1").isDeleted);

        // Once a notebook with isMain 1 exists, a row whose notebook is missing goes there instead
        // of to the default id.
        NoteBookInfo main = new NoteBookInfo();
        main.bookId = "1010_main";
        main.isMain = 1;
        DBManager.getNoteBookDAO(context, "u1").updateData(main);
        row("1001_3", "1010_gone", 1);
        // a notebook made after the first restore keeps its items
        NoteBookInfo later = new NoteBookInfo();
        later.bookId = "1010_later";
        DBManager.getNoteBookDAO(context, "u1").updateData(later);
        row("1001_4", "1010_later", 1);
        Result second = new Result();
        TrashManager.asyncRecoverTrashData(new ArrayList<>(Arrays.asList("1001_3", "1001_4")), second);
        second.await();
        assertEquals("1010_main", DataManager.getDbDataInfoById("1001_3").notebookId);
        assertEquals("1010_later", DataManager.getDbDataInfoById("1001_4").notebookId);

        Result unknown = new Result();
        TrashManager.asyncRecoverTrashData(new ArrayList<>(Arrays.asList("1001_none")), unknown);
        // A batch holding only an unknown id ends in onFailed.
        assertEquals("failed", unknown.await());
    }

    @Test
    public void deletesRowsOfEveryTableAndMail() {
        final ArrayList<String> broadcast = new ArrayList<>();
        // Records the data id of each delete broadcast, in arrival order.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcast.add(intent.getStringExtra("dataId"));
            }
        }, new IntentFilter(BaseWorker.ACTION_DELETE_DATA));
        // 1007_1 is put in every table the delete must clear, plus a mail file at its mail path.
        DbDataInfo mark = row("1007_1", "", 1);
        FileUtils.saveContentToFile("eml", new File(mark.mailPath));
        DBManager.getMarkDataDAO(context, "u1").replaceData(mark);
        DBManager.getDataTagDAO(context, "u1").addData("1007_1", "red");
        DBManager.getTrashDataDAO(context, "u1").addData("1007_1", 1L);
        // 1001_2 is trashed and 1001_3 is not, which sets up clearTrashData below.
        row("1001_2", "", 1);
        row("1001_3", "", 0);

        TrashManager.deleteTrashData(new ArrayList<>(Arrays.asList("1007_1")));
        // Robolectric delivers broadcasts on the main looper, so it is idled before the checks.
        ShadowLooper.idleMainLooper();
        assertNull(DataManager.getDbDataInfoById("1007_1"));
        assertFalse(new File(mark.mailPath).exists());
        assertNull(DBManager.getMarkDataDAO(context, "u1").findContentById("1007_1"));
        assertTrue(DBManager.getDataTagDAO(context, "u1").findDataIdsByTag("red").isEmpty());
        assertFalse(DBManager.getTrashDataDAO(context, "u1").hasData("1007_1"));
        assertEquals(Arrays.asList("1007_1"), broadcast);

        // Clearing removes the flagged 1001_2 but keeps 1001_3, whose flag is 0. Only 1001_2 is
        // added to the broadcast list, after the earlier 1007_1.
        TrashManager.clearTrashData();
        ShadowLooper.idleMainLooper();
        assertNull(DataManager.getDbDataInfoById("1001_2"));
        assertEquals(0, DataManager.getDbDataInfoById("1001_3").isDeleted);
        assertEquals(Arrays.asList("1007_1", "1001_2"), broadcast);
    }
}
