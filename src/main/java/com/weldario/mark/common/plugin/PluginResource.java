package com.weldario.mark.common.plugin;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Holds the Resources of the activity that hosts the app's pages, for code that has no context
 * of its own.
 */
public class PluginResource {
    private static final PluginResource instance = new PluginResource();
    private Resources resources;

    public static PluginResource getInstance() {
        return instance;
    }

    public void initPluginResource(Activity activity) {
        resources = activity.getResources();
    }

    public Resources getResources() {
        return resources;
    }
}
