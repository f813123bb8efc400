package com.weldario.app.unit;

import android.app.Application;

import com.weldario.mark.app.compoment.DoStatusReceiver;
import com.weldario.mark.common.utils.CommUtils;

/**
 * The application: gives CommUtils its context, registers the app's DoStatusReceiver and holds
 * the flags that screens leave for each other.
 */
public class YinjiApplication extends Application {
    /** The action of the main screen's intent filter. */
    private static final String mMainAction = "com.weldario.app.Main";

    /** True at launch and after leaving by Back or Home: the next main screen checks the gesture. */
    public static boolean isFirstIn = true;
    public static boolean isScreenShot = false;
    public static boolean isGesture = false;
    public static boolean should_change_background = false;
    public static boolean should_load_collect_again = false;
    public static boolean should_load_collect_book_again = false;

    private DoStatusReceiver doStatusReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        CommUtils.setContext(this);
        doStatusReceiver = new DoStatusReceiver(this);
        doStatusReceiver.registerReceiver();
    }

    public static String getmMainAction() {
        return mMainAction;
    }
}
