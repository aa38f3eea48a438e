package com.bralefen.plugin;

import android.content.Context;

/**
 * Stand-in for the app's bridge to its camera plugin (a plugin loaded at run time, which can't be
 * had): there is no plugin to start or to tell of a video being published, so both calls do
 * nothing.
 */
public class BralefenCameraPluginUtilLite {

    public static void init(Context context) {
    }

    public static void onVideoPublishStart(Context context) {
    }
}
