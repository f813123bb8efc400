package com.weldario.mark.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The reminder service that the launch code may start. It holds no work of its own yet.
 */
public class RemindService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
