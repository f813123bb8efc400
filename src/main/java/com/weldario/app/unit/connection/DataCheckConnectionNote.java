package com.weldario.app.unit.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.IDataService;

/**
 * The notes screen's connection to DataService. Once connected it holds the service's binder in
 * dataBinder, logs the user in and hands itself to its fragment's doData.
 */
public class DataCheckConnectionNote implements ServiceConnection {

    /** Null until the service is connected, and again after it is lost. */
    public IDataService dataBinder;
    private UserInfo userInfo;
    private DataFragment fragment;

    /** What the connection reports to: the notes screen's fragment (MainFragment). */
    public interface DataFragment {
        void doData(ServiceConnection connection);
    }

    public DataCheckConnectionNote(UserInfo userInfo, DataFragment fragment) {
        this.userInfo = userInfo;
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        dataBinder = (IDataService) service;
        if (userInfo != null) {
            try {
                dataBinder.userLogin(userInfo.userid, userInfo.password);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (fragment != null) {
            fragment.doData(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        dataBinder = null;
    }
}
