package com.weldario.app.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldario.app.unit.YinjiApplication;

/**
 * Hears the home key (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey"): the app counts as
 * newly entered when it comes back, so the gesture check runs again.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    public HomeKeyEventReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            YinjiApplication.isFirstIn = true;
        }
    }
}
