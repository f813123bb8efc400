/*
 * Serializes every account check, pull and sync of one signed-in mail user on a single worker
 * thread. The binder and the in-app receiver only queue tasks, except checkPullDataNum, which runs
 * checkServer right away on the caller's thread. checkServer fills PullDao from the server, pull
 * drains PullDao into the local database, and sync drains SyncManager's list and deletes the
 * matching SyncDao rows. The volatile stopped flag is shared across threads: stopLocation sets it,
 * each pullAndSync clears it, and the pull and sync loops read it between items. The receiver is
 * registered in onCreate and unregistered in onDestroy before the executor shuts down.
 */
package com.weldario.mark.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.database.PullDao;
import com.weldario.mark.service.database.SyncDao;
import com.weldario.mark.service.manager.MailManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.AuthenticationFailedException;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * Pulls the user's data from the mail server into the local database and syncs the local changes
 * (SyncDao's queue) up to it. Bound by the notes screen; its binder is an IDataService.
 * Progress goes out as broadcasts inside the app: ACTION_PULL_STATUS and ACTION_SYNC_STATUS with
 * extra "status", and ACTION_DATA_STATUS with status "UserInfoError" when the mail account is
 * refused. It also acts on BaseWorker's delete and manual-sync broadcasts while it runs.
 */
public class DataService extends Service {

    public static final String ACTION_DATA_STATUS = "com.weldario.mark.service.data_status";
    public static final String ACTION_PULL_STATUS = "com.weldario.mark.service.pull_status";
    public static final String ACTION_SYNC_STATUS = "com.weldario.mark.service.sync_status";
    public static final String STATUS_USER_INFO_ERROR = "UserInfoError";
    /**
     * Start, notify and finished go out with ACTION_PULL_STATUS; ok goes out with
     * ACTION_SYNC_STATUS; failed goes out with either.
     */
    public static final String STATUS_START = "start";
    public static final String STATUS_NOTIFY = "notify";
    public static final String STATUS_FINISHED = "finished";
    public static final String STATUS_OK = "ok";
    public static final String STATUS_FAILED = "failed";

    private final DataBinder binder = new DataBinder();
    /** One pull or sync at a time, in call order. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Written on the binder thread and read on the worker thread. A manual-sync broadcast does not
     * clear it, so after stopLocation such a sync ends at once until the next pullAndSync.
     */
    private volatile boolean stopped;
    /** A message that failed this often is no longer tried. */
    private static final int MAX_PULL_ERROR = 3;

    /**
     * Runs on the main thread. A delete is only queued through SyncManager; a manual sync is
     * posted to the executor behind any running pull or sync.
     */
    private final BroadcastReceiver workerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String userid = intent.getStringExtra("userid");
            final String dataId = intent.getStringExtra("dataId");
            if (userid == null || dataId == null) {
                return;
            }
            if (BaseWorker.ACTION_DELETE_DATA.equals(intent.getAction())) {
                // The server copy goes with the next sync.
                DbDataInfo info = new DbDataInfo();
                // Only dataId is set, because sync's "2003" path reads nothing else from the
                // queued entry.
                info.dataId = dataId;
                SyncManager.setSyncData("2003", userid, info);
            } else if (BaseWorker.ACTION_MANUAL_SYNC.equals(intent.getAction())) {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        sync(userid, dataId);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(BaseWorker.ACTION_DELETE_DATA);
        filter.addAction(BaseWorker.ACTION_MANUAL_SYNC);
        registerReceiver(workerReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no broadcast can post to an executor that has shut down;
        // execute would then throw. shutdown still lets queued tasks finish.
        unregisterReceiver(workerReceiver);
        worker.shutdown();
        super.onDestroy();
    }

    /**
     * Each method returns at once after queueing work, except checkPullDataNum, which blocks its
     * caller for the whole server scan.
     */
    public class DataBinder extends Binder implements IDataService {

        @Override
        public void userLogin(final String userid, final String password) throws RemoteException {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    checkAccount(userid, password);
                }
            });
        }

        @Override
        public int checkPullDataNum(String userid) throws RemoteException {
            // Not posted to the executor, so this scan can overlap a pull or sync already running.
            return checkServer(userid);
        }

        @Override
        public void doAutoPullAndSyncData(String userid) throws RemoteException {
            pullAndSync(userid, false);
        }

        @Override
        public void doPullAndSyncData(String userid) throws RemoteException {
            pullAndSync(userid, true);
        }

        @Override
        public void stopLocation() throws RemoteException {
            // Checked only between items, so the item in hand still completes.
            stopped = true;
        }
    }

    private void pullAndSync(final String userid, final boolean checkServerFirst) {
        // Cleared before queueing, so a stop requested earlier no longer affects the task still
        // running.
        stopped = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // With checkServerFirst false, PullDao is pulled as it stands. checkServer returns
                // 0 for a user without mail, which still leads to pull; pull then returns at once.
                // Only -1 gives the failed status.
                if (!checkServerFirst || checkServer(userid) >= 0) {
                    pull(userid);
                } else {
                    broadcast(ACTION_PULL_STATUS, STATUS_FAILED, null);
                }
                // Runs whatever the pull's outcome, including after a failed check.
                sync(userid, null);
            }
        });
    }

    /** The saved user when it is userid's and has a mail account; else null. */
    private UserInfo mailUser(String userid) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // A userid other than the saved one gets no work. A user saved without an e-mail, such as
        // the device-id user, is also skipped.
        if (userInfo == null || !userInfo.userid.equals(userid)
                || userInfo.email == null || userInfo.email.equals("")) {
            return null;
        }
        return userInfo;
    }

    /** Connects to the user's IMAP store; a refused account is broadcast as UserInfoError. */
    private Store connect(MailConfig mailConfig) throws MessagingException {
        try {
            Store store = mailConfig.getSession().getStore("imap");
            store.connect(mailConfig.imapHost, mailConfig.imapPort, mailConfig.email, mailConfig.password);
            return store;
        } catch (AuthenticationFailedException e) {
            // Broadcast before the rethrow, so the UI learns of the refusal while the caller still
            // gets the exception.
            broadcast(ACTION_DATA_STATUS, STATUS_USER_INFO_ERROR, e.getMessage());
            throw e;
        }
    }

    private void checkAccount(String userid, String password) {
        UserInfo userInfo = mailUser(userid);
        if (userInfo == null) {
            return;
        }
        // A null password keeps the saved one. A new password is set only on this fresh UserInfo
        // object and is not saved here.
        if (password != null) {
            userInfo.password = password;
        }
        try {
            // The store is opened only to test the credentials and is closed at once.
            connect(new MailConfig(userInfo)).close();
        } catch (MessagingException e) {
            CommLog.e("DataService", "login: " + e);
        }
    }

    /**
     * Lists every message on the server whose subject (its dataId) the user's database lacks and
     * that no queued sync is about to change, into PullDao. Returns the number of PullDao rows
     * still to try, or -1 when the server could not be read.
     */
    private int checkServer(String userid) {
        UserInfo userInfo = mailUser(userid);
        if (userInfo == null) {
            return 0;
        }
        PullDao pullDao = DBManager.getPullDAO(this, userid);
        DataDao dataDao = DBManager.getDataDAO(this, userid);
        SyncDao syncDao = DBManager.getSyncDAO(this, userid);
        ArrayList<PullInfo> found = new ArrayList<PullInfo>();
        Store store = null;
        try {
            store = connect(new MailConfig(userInfo));
            // The pattern "*" walks folders at every depth; folders that only hold other folders
            // are skipped.
            for (Folder folder : store.getDefaultFolder().list("*")) {
                if ((folder.getType() & Folder.HOLDS_MESSAGES) == 0) {
                    continue;
                }
                folder.open(Folder.READ_ONLY);
                Message[] messages = folder.getMessages();
                // Prefetching the envelope fetches the subject and sent date for all messages in
                // one batch instead of one request per message.
                FetchProfile profile = new FetchProfile();
                profile.add(FetchProfile.Item.ENVELOPE);
                folder.fetch(messages, profile);
                for (Message message : messages) {
                    String dataId = message.getSubject();
                    // The subject must begin with four digits because pull takes them as the
                    // category. For example, "2001x" passes and "Re: hi" is skipped. An id already
                    // stored locally, or one with a queued change (isSynced false), is skipped
                    // too.
                    if (dataId == null || !dataId.matches("\\d{4}.*")
                            || dataDao.findDataById(dataId) != null || !syncDao.isSynced(dataId)) {
                        continue;
                    }
                    PullInfo info = new PullInfo();
                    info.dataId = dataId;
                    // Seconds since the epoch as an int; a message with no date gives 0.
                    info.version = message.getSentDate() == null ? 0 : (int) (message.getSentDate().getTime() / 1000);
                    info.operate = "2001";
                    // Found in INBOX or already filed: MailIMAP looks in both through the data folder.
                    info.folder = MailManager.convertMailPath(dataId);
                    info.email = userInfo.email;
                    found.add(info);
                }
                // false closes the folder without expunging anything.
                folder.close(false);
            }
        } catch (MessagingException e) {
            CommLog.e("DataService", "check: " + e);
            // Returning here drops the messages found in earlier folders, since addBatchData is
            // never reached; finally still closes the store.
            return -1;
        } finally {
            close(store);
        }
        pullDao.addBatchData(found);
        int count = 0;
        for (PullInfo info : pullDao.findDataByAll()) {
            // Rows that failed three times stay in PullDao but are not counted: an error of 2
            // counts, an error of 3 does not.
            if (info.error < MAX_PULL_ERROR) {
                count++;
            }
        }
        // The count includes rows left from earlier checks, not only this scan.
        return count;
    }

    /** Receives and maps each PullDao row; a failing one counts an error and is left for later. */
    private void pull(String userid) {
        UserInfo userInfo = mailUser(userid);
        if (userInfo == null) {
            return;
        }
        broadcast(ACTION_PULL_STATUS, STATUS_START, null);
        MailConfig mailConfig = new MailConfig(userInfo);
        MailManager mailManager = new MailManager(userInfo);
        DBManager dbManager = new DBManager(this, userid);
        PullDao pullDao = DBManager.getPullDAO(this, userid);
        int pulled = 0;
        for (PullInfo info : pullDao.findDataByAll()) {
            if (stopped) {
                break;
            }
            if (info.error >= MAX_PULL_ERROR) {
                continue;
            }
            DbDataInfo target = new DbDataInfo();
            target.dataId = info.dataId;
            // checkServer's pattern guarantees four leading digits for the rows it adds.
            target.dataCategory = info.dataId.substring(0, 4);
            File mailFile = mailManager.receiveMailToFileByDataId(info.folder, info.dataId,
                    MailManager.getMailPath(userid, target), mailConfig);
            // A row leaves PullDao only when both receiving and mapping succeed.
            if (mailFile != null && mailManager.mapMailToSQL(dbManager, mailFile, mailConfig)) {
                pullDao.deleteData(info.dataId);
                pulled++;
            } else {
                // For example, an error count of 2 becomes 3, and from then on both pull and
                // checkServer's count skip the row.
                pullDao.updateErrorCount(info.dataId, info.error + 1);
            }
        }
        // Notify goes out only when something new was stored; finished is sent even after a stop.
        if (pulled > 0) {
            broadcast(ACTION_PULL_STATUS, STATUS_NOTIFY, null);
        }
        broadcast(ACTION_PULL_STATUS, STATUS_FINISHED, null);
    }

    /**
     * Sends the queued changes (only dataId's when it is given): a 2003 deletes the server copy,
     * any other operate mails the row's current state (images moved to OSS first) in place of the
     * old copy. The SyncDao rows of each entry done are deleted.
     */
    private void sync(String userid, String dataId) {
        UserInfo userInfo = mailUser(userid);
        if (userInfo == null) {
            return;
        }
        MailConfig mailConfig = new MailConfig(userInfo);
        MailManager mailManager = new MailManager(userInfo);
        DataDao dataDao = DBManager.getDataDAO(this, userid);
        SyncDao syncDao = DBManager.getSyncDAO(this, userid);
        boolean success = true;
        for (SyncInfo syncInfo : SyncManager.getSyncDataList()) {
            if (stopped) {
                success = false;
                break;
            }
            // With a dataId, only that item's entries are sent.
            if (dataId != null && !dataId.equals(syncInfo.dataId)) {
                continue;
            }
            try {
                if ("2003".equals(syncInfo.operate)) {
                    // A failed delete skips deleteData, so the entry stays queued for the next
                    // sync.
                    if (!mailManager.deleteMailByIMAP(syncInfo.dataId, mailConfig)) {
                        success = false;
                        continue;
                    }
                } else {
                    // If the row is gone locally, nothing is mailed, but the entry's queue rows
                    // are still deleted.
                    DbDataInfo dbInfo = dataDao.findDataById(syncInfo.dataId);
                    if (dbInfo != null) {
                        dbInfo.mailPath = MailManager.getMailPath(userid, dbInfo);
                        dbInfo = mailManager.replaceOssPath(dbInfo);
                        // The row with its new mail path and OSS links is saved locally before any
                        // mail step, whatever the mail steps later return.
                        dataDao.updateData(dbInfo);
                        // In order: write the mail file, remove the old server copy, then send.
                        // The first step that fails stops the rest, and a sendMail result other
                        // than 0 counts as failure.
                        if (!mailManager.saveDbInfoToMail(dbInfo, mailConfig)
                                || !mailManager.deleteMailByIMAP(syncInfo.dataId, mailConfig)
                                || mailManager.sendMail(dbInfo.mailPath, mailConfig) != 0) {
                            success = false;
                            continue;
                        }
                    }
                }
                // ids holds every SyncDao row merged into this entry.
                syncDao.deleteData(syncInfo.ids);
            } catch (Exception e) {
                CommLog.e("DataService", "sync " + syncInfo.dataId + ": " + e);
                // An exception marks the run as failed, and the loop goes on to the next entry.
                success = false;
            }
        }
        // One status covers the whole run. A stop gives failed; a dataId that matches no entry
        // gives ok.
        broadcast(ACTION_SYNC_STATUS, success ? STATUS_OK : STATUS_FAILED, null);
    }

    /**
     * Close errors are only logged, so a failing close cannot replace checkServer's result.
     */
    private static void close(Store store) {
        try {
            if (store != null) {
                store.close();
            }
        } catch (MessagingException e) {
            CommLog.e("DataService", "close: " + e);
        }
    }

    private void broadcast(String action, String status, String msg) {
        Intent intent = new Intent(action);
        // Limiting delivery to this package keeps the status inside the app; msg is added only
        // when there is one.
        intent.setPackage(getPackageName());
        intent.putExtra("status", status);
        if (msg != null) {
            intent.putExtra("msg", msg);
        }
        sendBroadcast(intent);
    }
}
