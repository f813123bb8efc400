package com.weldario.app.unit.compoment;

import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;

/**
 * Night mode on or off (the saved "nightMode") and the theme that goes with it.
 */
public class NightModeToggle {
    private static final String KEY = "nightMode";

    public static boolean getState() {
        return CommUtils.getPreferenceBoolean(KEY, false);
    }

    public static void setState(boolean night) {
        CommUtils.savePreference(KEY, night);
    }

    public static int getCurrentSystemTheme() {
        return getState() ? R.style.AppTheme_Night : R.style.AppTheme_Day;
    }
}
