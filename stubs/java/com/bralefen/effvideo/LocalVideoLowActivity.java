// Stand-in for the local video plugin's recording screen (the recorder is a plugin that the tree
// doesn't hold): the picker tells it that a video publish started, so that it can close; with no
// plugin there is no such screen to close.
package com.bralefen.effvideo;

import android.app.Activity;

public class LocalVideoLowActivity {

    /** Tells the plugin's recording screen that a video publish started; no plugin, nothing to do. */
    public static void onVideoPublishStart(Activity activity) {
    }
}
