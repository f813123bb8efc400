/*
 * Exercises the per-user queue of pending sync operations: which operate codes are accepted, how
 * rows of one data id merge when the queue is read, how pending work is counted, and the debug
 * dump. It also covers the completion check, which waits for a manual sync to remove a row. setUp
 * sets the utilities' context to the test application and opens the u1 sync table that the tests
 * inspect directly.
 */
package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.database.SyncDao;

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
public class SyncManagerTest {
    private SyncDao dao;
    private UserInfo user;

    @Before
    public void setUp() {
        CommUtils.setContext(RuntimeEnvironment.getApplication());
        CommUtils.savePreference("userid", "u1");
        user = UserManager.getInstance().getUserInfo();
        // The DAO is opened with CommUtils.getContext(), so setContext has to run first.
        dao = DBManager.getSyncDAO(CommUtils.getContext(), "u1");
    }

    private static DbDataInfo data(String dataId) {
        DbDataInfo info = new DbDataInfo();
        info.dataId = dataId;
        return info;
    }

    @Test
    public void instancesAndOperateCodes() {
        // No user gives no manager, and the same user gives back the same instance.
        assertNull(SyncManager.getInstance(null));
        SyncManager manager = SyncManager.getInstance(user);
        assertSame(manager, SyncManager.getInstance(UserManager.getInstance().getUserInfo()));
        // Codes outside the accepted set ("2005" here, "9" below) return null or false and write
        // nothing, as hasData confirms.
        assertNull(manager.syncByOperate("2005", "u1", data("1001_1")));
        assertFalse(SyncManager.setSyncData("9", "u1", data("1001_1")));
        assertFalse(dao.hasData());
        assertEquals("2002", manager.syncByOperate("2002", "u1", data("1001_1")).operate);
        assertTrue(SyncManager.setSyncData("2001", "u1", data("1001_2")));
        // a pending row of the same data is updated through replace
        SyncInfo again = new SyncInfo();
        again.dataId = "1001_1";
        again.operate = "2002";
        again.syncFlag = "1";
        SyncManager.syncRecord(again, "u1");
        assertEquals("1", dao.findDataById("1001_1").syncFlag);
        // syncRecordNew and syncRecordLite each add a row for 1001_3. The table then holds four
        // rows over three data ids, and the pending count is 3.
        manager.syncRecordNew(data("1001_3"));
        manager.syncRecordLite(data("1001_3"));
        assertEquals(4, dao.findDataByAll().size());
        assertEquals(3, manager.getSyncDataCount());
    }

    @Test
    public void mergesRowsOfOneDataAndCountsPending() {
        // Eight rows over five data ids; reading the queue merges them to one entry per id.
        dao.addBatchData(new ArrayList<>(Arrays.asList(op("1001_1", "2001"), op("1001_1", "2002"), op("1001_1", "2003"),
                op("1001_2", "2005"), op("1001_2", "2002"), op("1010_1", "2002"), op("1000_1", "2001"), op("1001_4", "2002"))));
        ArrayList<SyncInfo> list = SyncManager.getSyncDataList();
        assertEquals(5, list.size());
        for (SyncInfo info : list) {
            if (info.dataId.equals("1001_1")) {
                // The merged entry keeps the last operate and collects the row ids, here 1, 2 and
                // 3 for the first three rows inserted.
                assertEquals("2003", info.operate);
                assertEquals(Arrays.asList(1, 2, 3), info.ids);
            } else if (info.dataId.equals("1001_2")) {
                // 2005 followed by 2002 merges to 2002 and carries both row ids.
                assertEquals("2002", info.operate);
                assertEquals(2, info.ids.size());
            }
        }
        // 1001_1 is a delete, 1010_ and 1000_ ids are not counted
        assertEquals(2, SyncManager.getInstance(user).getSyncDataCount());
        File log = SyncManager.debugForFeedback();
        // The feedback log has five lines, matching the five merged entries. Once the table is
        // emptied, no file is returned.
        assertEquals(5, FileUtils.getJsonFromSD(log).split("\n").length);
        dao.deleteAllData();
        assertNull(SyncManager.debugForFeedback());
    }

    private static SyncInfo op(String dataId, String operate) {
        SyncInfo info = new SyncInfo();
        info.dataId = dataId;
        info.operate = operate;
        return info;
    }

    @Test
    public void syncCompletedOnceRowsAreGone() throws Exception {
        SyncManager.setSyncData("2002", "u1", data("1001_9"));
        final String[] requested = new String[1];
        // The receiver does the sync worker's part. On the manual-sync broadcast it records the
        // requested id and deletes that row, which lets the check report completion.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requested[0] = intent.getStringExtra("dataId");
                dao.deleteData(requested[0]);
            }
        }, new IntentFilter(BaseWorker.ACTION_MANUAL_SYNC));
        final CountDownLatch done = new CountDownLatch(1);
        // onFailed only releases the latch, so a failure leaves result null and the last assertion
        // fails.
        final Object[] result = new Object[1];
        SyncManager.isSyncComplated("1001_9", new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                result[0] = msg[0];
                done.countDown();
            }

            @Override
            public void onFailed(Object... msg) {
                done.countDown();
            }
        });
        // Each of up to 100 rounds idles the main looper, which delivers the broadcast, then waits
        // 100 ms on the latch, about ten seconds in all.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("1001_9", requested[0]);
        assertEquals("complate", result[0]);
    }
}
