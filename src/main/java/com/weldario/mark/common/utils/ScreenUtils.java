/*
 * Returns the display height in pixels from the given context's display metrics.
 */
package com.weldario.mark.common.utils;

import android.content.Context;

/**
 * Screen measures in pixels.
 */
public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
