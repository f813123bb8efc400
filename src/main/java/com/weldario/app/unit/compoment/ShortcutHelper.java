package com.weldario.app.unit.compoment;

import android.content.Context;
import android.os.Build;

import com.weldario.mark.common.utils.CommLog;

/**
 * Stand-in for the vendor launcher step that lets the app place shortcuts: only OPPO launchers
 * keep such a white list, and there is no public call to join it, so this only notes the request.
 */
public class ShortcutHelper {

    public static void add2OppoWhiteList(Context context, int requestCode) {
        if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            CommLog.d("ShortcutHelper", "shortcut white list asked for " + context.getPackageName() + " (" + requestCode + ")");
        }
    }
}
