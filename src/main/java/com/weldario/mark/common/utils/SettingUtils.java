package com.weldario.mark.common.utils;

/**
 * Server settings (res/values/settings.xml): the string resource, unless a preference of the
 * same name holds a value.
 */
public class SettingUtils {
    public static String get(int resId) {
        String name = CommUtils.getContext().getResources().getResourceEntryName(resId);
        String value = CommUtils.getPreference(name);
        return value == null || value.equals("") ? CommUtils.getContext().getString(resId) : value;
    }

    public static int getInt(int resId) {
        return Integer.parseInt(get(resId).trim());
    }
}
