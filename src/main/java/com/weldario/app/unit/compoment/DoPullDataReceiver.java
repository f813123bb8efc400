package com.weldario.app.unit.compoment;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.service.DataService;

/**
 * Hands DataService's pull progress ("com.weldario.mark.service.pull_status") to a listener.
 * The receiver is static: the last doPullData call's listener gets the broadcasts, and the screen
 * unregisters DoPullDataReceiver.receiver when it goes.
 */
public class DoPullDataReceiver {

    public static PullDataReceiver receiver;
    /** True from the pull's start until it finishes or fails. */
    public boolean isDownloading;
    private Context context;
    private OnPullCompleteListener listener;

    public DoPullDataReceiver(Context context) {
        this.context = context;
    }

    public interface OnPullCompleteListener {
        /** Pulled data reached the local database: lists should reload. */
        void onPullNotify();

        void onPullFinished();

        void onPullFailed();
    }

    public void doPullData(OnPullCompleteListener listener) {
        this.listener = listener;
        PullDataReceiver next = new PullDataReceiver();
        next.replace(receiver, context, DataService.ACTION_PULL_STATUS);
        receiver = next;
    }

    public class PullDataReceiver extends RegisteredReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            if (DataService.STATUS_START.equals(status)) {
                isDownloading = true;
            } else if (DataService.STATUS_NOTIFY.equals(status)) {
                if (listener != null) listener.onPullNotify();
            } else if (DataService.STATUS_FINISHED.equals(status)) {
                isDownloading = false;
                if (listener != null) listener.onPullFinished();
            } else if (DataService.STATUS_FAILED.equals(status)) {
                isDownloading = false;
                if (listener != null) listener.onPullFailed();
            }
        }
    }
}
