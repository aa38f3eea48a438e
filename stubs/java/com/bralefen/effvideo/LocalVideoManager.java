// Stand-in for the local video plugin's entry (the video recorder and its draft box are a plugin
// that the tree doesn't hold): with no plugin the drafts are disabled and the draft box doesn't
// open.
package com.bralefen.effvideo;

import android.content.Context;

public class LocalVideoManager {

    /** Whether the draft box entry is off: always, as no plugin is there. */
    public static boolean isDraftDisabled() {
        return true;
    }

    /** Opens the plugin's draft box; without the plugin nothing opens. */
    public static void openDraftBox(Context context) {
    }

    /** Whether the plugin offers pictures only: no plugin, no. */
    public static boolean isPicOnly() {
        return false;
    }

    /** Opens the plugin's recorder; without the plugin nothing opens. */
    public static void startLocalVideo(Context context, boolean frontCamera, String sourceFrom, java.util.ArrayList<String> labels,
                                       int mode, boolean goFocus) {
    }

    /** Whether the video plugin is there to make and publish videos: no. */
    public static boolean isEnabled() {
        return false;
    }
}
