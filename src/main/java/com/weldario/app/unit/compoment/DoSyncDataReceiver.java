/*
 * Registers one static SyncDataReceiver for DataService's sync status. It passes OK and FAILED
 * results to the listener given to the latest doSyncData call.
 */
package com.weldario.app.unit.compoment;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.service.DataService;

/**
 * Hands DataService's sync result ("com.weldario.mark.service.sync_status") to a listener.
 * The receiver is static, as in DoPullDataReceiver.
 */
public class DoSyncDataReceiver {

    /**
     * Static so that a later instance's doSyncData can unregister the receiver registered before
     * it.
     */
    public static SyncDataReceiver receiver;
    private Context context;
    private OnSyncCompleteListener listener;

    public DoSyncDataReceiver(Context context) {
        this.context = context;
    }

    public interface OnSyncCompleteListener {
        void onSyncOK();

        void onSyncFailed();
    }

    public void doSyncData(OnSyncCompleteListener listener) {
        this.listener = listener;
        SyncDataReceiver next = new SyncDataReceiver();
        // replace unregisters the previous receiver if it is still registered, then registers this
        // one.
        next.replace(receiver, context, DataService.ACTION_SYNC_STATUS);
        receiver = next;
    }

    public class SyncDataReceiver extends RegisteredReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            // With no listener, every broadcast is dropped; any status other than OK or FAILED is
            // also ignored.
            if (listener == null) {
                return;
            }
            if (DataService.STATUS_OK.equals(status)) {
                listener.onSyncOK();
            } else if (DataService.STATUS_FAILED.equals(status)) {
                listener.onSyncFailed();
            }
        }
    }
}
