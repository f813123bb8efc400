/*
 * Static helpers that all rely on the application context stored by setContext, so setContext must
 * run before any method that reads context. Preferences live in one private file named "mark", and
 * every save commits before returning. The rest covers the device id, version name, network state,
 * a click debounce, MD5 hex hashing, date formatting and toasts.
 */
package com.weldario.mark.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: the application context, the one preferences file, device and network
 * facts, hashing and date formatting.
 */
public class CommUtils {
    private static final String PREFERENCE_NAME = "mark";
    private static final long CLICK_INTERVAL = 500;

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static long lastClickTime;

    /** Called once by the application when it starts. */
    public static void setContext(Context appContext) {
        // Keeping the application context rather than the one passed in lets the static field live
        // as long as the app without holding an activity.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreference(String key) {
        return getPreference(key, "");
    }

    public static String getPreference(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static boolean getPreferenceBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static int getPreferenceInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public static void savePreference(String key, String value) {
        // commit writes synchronously, so a read right after sees the value, at the cost of
        // blocking the calling thread.
        preferences().edit().putString(key, value).commit();
    }

    public static void savePreference(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    public static void savePreference(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    public static String getVersion() {
        try {
            // Any failure, such as a missing package entry, gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * False for a second click that comes within CLICK_INTERVAL of the last accepted one.
     */
    public static synchronized boolean isCheckClickTime() {
        long now = System.currentTimeMillis();
        // Example: last accepted click at 1000 ms, a click at 1400 gives 400 < 500, so false and
        // lastClickTime stays 1000; a click at 1500 gives 500, is accepted and becomes the new
        // reference. synchronized keeps two threads from both passing.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff", and %02x pads
                // to two digits, giving 32 hex characters for the 16-byte digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null text, gives "" instead of a hash.
            return "";
        }
    }

    public static String formatDate(long time, String pattern) {
        // A new SimpleDateFormat per call, since instances are not thread-safe; a pattern such as
        // "yyyy-MM-dd" formats 0 as the epoch day in the default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String paserTimeToYMD(long time, String pattern) {
        // Same result as formatDate.
        return formatDate(time, pattern);
    }

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
