package com.weldario.app.unit.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * A receiver of DataService's progress broadcasts that knows whether, and where, it is
 * registered, so that a new one can take the place of the last.
 */
public abstract class RegisteredReceiver extends BroadcastReceiver {

    private boolean flag = false;
    private Context context;

    public void setRegisteFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getRegisteFlag() {
        return flag;
    }

    /**
     * Unregisters old when it is still registered, then registers this receiver for action.
     */
    void replace(RegisteredReceiver old, Context context, String action) {
        if (old != null && old.flag) {
            try {
                old.context.unregisterReceiver(old);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            old.flag = false;
        }
        this.context = context;
        context.registerReceiver(this, new IntentFilter(action));
        flag = true;
    }
}
