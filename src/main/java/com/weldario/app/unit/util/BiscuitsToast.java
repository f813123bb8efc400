package com.weldario.app.unit.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast for one-line notices.
 */
public class BiscuitsToast {

    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
