/*
 * Runs a bound DataService under Robolectric against a local GreenMail mail server and an
 * OssStubServer file store. It drives the service's binder to push queued note changes up as mail,
 * pull server mail into local databases, report progress to broadcast receivers, and sync a single
 * item. setUp saves the login and OSS endpoint preferences before it builds the service, so
 * everything the service calls through CommUtils already sees them. Each test queues rows with
 * note or serverNote, starts work through connection.dataBinder, and polls with waitFor, which
 * also drains the main looper so that posted callbacks and broadcasts run. tearDown destroys the
 * service and stops both servers.
 */
package com.weldario.mark.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.weldario.app.unit.compoment.DoPullDataReceiver;
import com.weldario.app.unit.compoment.DoSyncDataReceiver;
import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.mark.LocalMail;
import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.DoStatusReceiver;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.database.PullDao;
import com.weldario.mark.service.database.SyncDao;
import com.weldario.mark.service.manager.MailManager;
import com.weldario.mark.stubs.OssStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.mail.Message;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    /**
     * Also feeds the upload key: its first six characters appear as "ab/cd/ef" ahead of the full
     * id in the expected OSS path below.
     */
    private static final String USER = "abcdef12";
    private static final String MAIL = "me@mark.test";
    private Application app;
    private GreenMail greenMail;
    private OssStubServer oss;
    private File ossDir;
    private ServiceController<DataService> service;
    private DataCheckConnectionNote connection;
    /**
     * Callbacks are recorded here in arrival order, and tests compare its toString to an exact
     * sequence, so setUp removes the bind event and each test starts from an empty list.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CommUtils.setContext(app);
        greenMail = LocalMail.start();
        greenMail.setUser(MAIL, MAIL, "pw");
        ossDir = new File(app.getCacheDir(), "oss");
        oss = new OssStubServer(ossDir, 0);
        // Saved before the service exists, so every upload in these tests goes to the stub rather
        // than a real store.
        CommUtils.savePreference("oss_endpoint", oss.getEndpoint());
        login(USER, "pw");

        // The host's part: Robolectric hands bindService the binder of the service it created.
        service = Robolectric.buildService(DataService.class).create();
        // The binder comes from service.get(), so calls through the connection reach the same
        // instance that tearDown destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataService.class),
                service.get().onBind(null));
        // The connection's callback adds "doData"; setUp asserts on it and removes it so it does
        // not show up in a test's expected sequence.
        connection = new DataCheckConnectionNote(UserManager.getInstance().getUserInfo(), c -> events.add("doData"));
        app.bindService(new Intent(app, DataService.class), connection, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted to the main looper; without this idle, dataBinder would
        // still be null at the next line.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(connection.dataBinder);
        assertEquals("doData", events.remove(0));
    }

    @After
    public void tearDown() {
        service.destroy();
        greenMail.stop();
        oss.stop();
    }

    /**
     * Writes preferences only; the later tests call it again with a second user id or a wrong
     * password and expect the next operation to use the new values.
     */
    private static void login(String userid, String password) {
        CommUtils.savePreference("userid", userid);
        CommUtils.savePreference("email", MAIL);
        CommUtils.savePreference("password", password);
    }

    private static UserInfo user() {
        return UserManager.getInstance().getUserInfo();
    }

    /**
     * Polls up to 400 times with 50 ms sleeps (about 20 seconds), idling the main looper each
     * round so main-thread callbacks can run; the final assertTrue fails the test if done is still
     * false after that.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A note row of the saved user with one local image, queued for sync with operate. */
    private DbDataInfo note(String dataId, String operate) {
        File image = new File(app.getFilesDir(), "pics/" + dataId + ".png");
        // The file text "png " + dataId is what the upload assertion reads back from the OSS
        // store.
        FileUtils.saveContentToFile("png " + dataId, image);
        DbDataInfo info = new DbDataInfo();
        info.dataId = dataId;
        info.dataCategory = "1001";
        info.title = "title " + dataId;
        info.content = "{\"files\":[\"" + image.getAbsolutePath() + "\"]}";
        DBManager.getDataDAO(app, user().userid).replaceData(info);
        SyncManager.setSyncData(operate, user().userid, info);
        return info;
    }

    /** Puts a data message straight on the server, as another device would. */
    private void serverNote(String dataId) {
        DbDataInfo info = new DbDataInfo();
        info.dataId = dataId;
        info.dataCategory = "1001";
        info.title = "title " + dataId;
        info.mailPath = new File(app.getCacheDir(), "out/" + dataId + ".eml").getPath();
        MailManager mailManager = new MailManager(user());
        assertTrue(mailManager.saveDbInfoToMail(info, new MailConfig(user())));
        // 0 is sendMail's success code for a file path; MailManagerTest shows -1 for a missing
        // file.
        assertEquals(0, mailManager.sendMail(info.mailPath, new MailConfig(user())));
    }

    /**
     * Counts the received messages whose subject equals dataId, since data mail is sent with the
     * data id as its subject.
     */
    private int onServer(String dataId) {
        int count = 0;
        for (Message message : greenMail.getReceivedMessages()) {
            try {
                count += dataId.equals(message.getSubject()) ? 1 : 0;
            } catch (Exception e) {
                // getSubject throws a checked exception, so it is wrapped here; this lets the
                // helper run inside assertEquals without a throws clause.
                throw new RuntimeException(e);
            }
        }
        return count;
    }

    private SyncDao syncDao() {
        return DBManager.getSyncDAO(app, user().userid);
    }

    private void syncAll() throws Exception {
        connection.dataBinder.doPullAndSyncData(user().userid);
        // The sync queue only empties once every queued row has been pushed, so this waits for the
        // whole push and not only for the pull.
        waitFor(() -> syncDao().findDataByAll().isEmpty());
    }

    @Test
    public void syncUpSendsQueuedNotesAndDeletes() throws Exception {
        DbDataInfo added = note("1001_1470585600001", "2001");
        note("1001_1470585600002", "2002");
        // There are two queue rows because the two notes have different ids, even though they
        // carry different operate codes.
        assertEquals(2, SyncManager.getInstance(user()).getSyncDataCount());

        syncAll();
        assertEquals(0, SyncManager.getInstance(user()).getSyncDataCount());
        assertEquals(1, onServer("1001_1470585600001"));
        assertEquals(1, onServer("1001_1470585600002"));
        // Expected key: "mark/", then the user id's first three character pairs, then the full
        // user id, the data id folder and the image file name.
        File uploaded = new File(ossDir, "mark/ab/cd/ef/" + USER + "/" + added.dataId + "/" + added.dataId + ".png");
        assertEquals("png " + added.dataId, FileUtils.getJsonFromSD(uploaded));
        assertTrue(DBManager.getDataDAO(app, USER).findDataById(added.dataId).content.contains("oss://mark/"));

        // An edit replaces the server copy; a delete removes it.
        note("1001_1470585600001", "2002");
        DbDataInfo gone = new DbDataInfo();
        gone.dataId = "1001_1470585600002";
        // "2003" is the same operate code that broadcastDeleteData queues in the worker test; a
        // delete row needs only the id.
        SyncManager.setSyncData("2003", USER, gone);
        syncAll();
        // After the edit there is still exactly one message for the first id, so the server copy
        // was replaced and not duplicated.
        assertEquals(1, onServer("1001_1470585600001"));
        assertEquals(0, onServer("1001_1470585600002"));
    }

    @Test
    public void pullDownMapsServerNotesIntoAnotherUsersDatabase() throws Exception {
        note("1001_1470585600001", "2001");
        note("1001_1470585600002", "2001");
        syncAll();
        // A message that is no data message fails to map.
        GreenMailUtil.sendTextEmail(MAIL, MAIL, "1001_1470585600009", "not data",
                greenMail.getSmtp().getServerSetup());

        // A second database of the same account.
        login("u2second", "pw");
        // Three messages are counted: the two synced notes plus the plain text mail. The count
        // also records each of them as a row in u2second's pull table.
        assertEquals(3, connection.dataBinder.checkPullDataNum("u2second"));
        PullDao pullDao = DBManager.getPullDAO(app, "u2second");
        assertEquals(3, pullDao.findDataByAll().size());
        connection.dataBinder.doAutoPullAndSyncData("u2second");
        // Mapped rows leave the pull table; the plain mail stays behind and its error count goes
        // from 0 to 1.
        waitFor(() -> pullDao.findDataByAll().size() == 1 && pullDao.getErrorCount("1001_1470585600009") == 1);
        for (String id : new String[]{"1001_1470585600001", "1001_1470585600002"}) {
            assertEquals("title " + id, DBManager.getDataDAO(app, "u2second").findDataById(id).title);
        }

        // A later note arrives with the manual pull, which checks the server itself.
        serverNote("1001_1470585600003");
        // The manual pull retries the failing message, which raises its count to 2. It also
        // fetches the note sent after checkPullDataNum, even though that note was never listed in
        // the pull table.
        connection.dataBinder.doPullAndSyncData("u2second");
        waitFor(() -> pullDao.getErrorCount("1001_1470585600009") == 2);
        assertEquals("title 1001_1470585600003",
                DBManager.getDataDAO(app, "u2second").findDataById("1001_1470585600003").title);
        // The newer note was mapped straight into the data table and left no pull row behind.
        assertNull(pullDao.findDataByID("1001_1470585600003"));
    }

    @Test
    public void progressReachesReceiversAndRefusedAccountToasts() throws Exception {
        DoStatusReceiver status = new DoStatusReceiver(app);
        status.registerReceiver();
        final DoPullDataReceiver pull = new DoPullDataReceiver(app);
        // Each callback records pull.isDownloading, so the expected sequence also shows that the
        // flag is true during notify and false by finished.
        pull.doPullData(new DoPullDataReceiver.OnPullCompleteListener() {
            public void onPullNotify() {
                events.add("notify " + pull.isDownloading);
            }

            public void onPullFinished() {
                events.add("finished " + pull.isDownloading);
            }

            public void onPullFailed() {
                events.add("pullFailed " + pull.isDownloading);
            }
        });
        new DoSyncDataReceiver(app).doSyncData(new DoSyncDataReceiver.OnSyncCompleteListener() {
            public void onSyncOK() {
                events.add("syncOK");
            }

            public void onSyncFailed() {
                events.add("syncFailed");
            }
        });
        // The server note gives the pull something to download, and the queued note gives the sync
        // something to push.
        serverNote("1001_1470585600005");
        note("1001_1470585600006", "2001");
        connection.dataBinder.doPullAndSyncData(USER);
        waitFor(() -> events.contains("syncOK"));
        // Exactly one notify, then finished, then syncOK, in this order.
        assertEquals("[notify true, finished false, syncOK]", events.toString());
        // The static pull receiver is still registered after a finished pull.
        assertTrue(DoPullDataReceiver.receiver.getRegisteFlag());

        events.clear();
        note("1001_1470585600007", "2001");
        // With the wrong password saved, the expected outcome is pullFailed then syncFailed, the
        // account_exception toast, and the queued row still unsynced.
        login(USER, "wrong");
        connection.dataBinder.doPullAndSyncData(USER);
        waitFor(() -> events.contains("syncFailed"));
        assertEquals("[pullFailed false, syncFailed]", events.toString());
        assertEquals(app.getString(R.string.account_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(syncDao().isSynced("1001_1470585600007"));

        // each status receiver takes down its own registration, leaving only the app's
        DoStatusReceiver later = new DoStatusReceiver(app);
        later.registerReceiver();
        status.unRegisterReceiver();
        later.unRegisterReceiver();
        // Only receivers whose filter has the data_status action are counted, so the app's other
        // receivers do not affect the number.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("com.weldario.mark.service.data_status")).count());
    }

    @Test
    public void workerBroadcastsQueueDeleteAndSyncOneItem() throws Exception {
        BaseWorker.broadcastDeleteData(USER, "1001_1470585600011");
        // broadcastDeleteData goes through a broadcast, so the queue row appears only after the
        // main looper runs it.
        shadowOf(Looper.getMainLooper()).idle();
        SyncInfo queued = syncDao().findDataById("1001_1470585600011");
        assertEquals("2003", queued.operate);

        note("1001_1470585600012", "2001");
        final List<Object> result = new ArrayList<Object>();
        // Syncs only this id. Both callbacks store msg[0], so a failure also ends the wait, and
        // the assertion then tells the two apart by the "complate" value.
        SyncManager.isSyncComplated("1001_1470585600012", new ICallBack() {
            public void onSuccess(Object... msg) {
                result.add(msg[0]);
            }

            public void onFailed(Object... msg) {
                result.add(msg[0]);
            }
        });
        waitFor(() -> !result.isEmpty());
        assertEquals("complate", result.get(0));
        assertEquals(1, onServer("1001_1470585600012"));
        // Only that item was synced: the queued delete is still waiting.
        assertFalse(syncDao().isSynced("1001_1470585600011"));
    }
}
