package com.weldario.mark.service;

import android.os.RemoteException;

/**
 * The calls DataService's binder answers. Callers hold it as DataCheckConnectionNote.dataBinder.
 * Long work (pull, sync) runs on the service's own thread; its progress comes back as broadcasts
 * (see DataService).
 */
public interface IDataService {

    /** The service works for this user from now on and checks the mail account. */
    void userLogin(String userid, String password) throws RemoteException;

    /** Lists the server's messages that the user's database lacks into PullDao; returns their count. */
    int checkPullDataNum(String userid) throws RemoteException;

    /** Pulls what PullDao holds, then syncs the local changes. */
    void doAutoPullAndSyncData(String userid) throws RemoteException;

    /** Checks the server first, then pulls and syncs. */
    void doPullAndSyncData(String userid) throws RemoteException;

    /** Stops the running pull or sync after the item in hand. */
    void stopLocation() throws RemoteException;
}
