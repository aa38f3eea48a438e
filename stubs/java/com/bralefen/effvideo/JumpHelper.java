// Stand-in for the local video plugin's page opener (the plugin is not in the tree): with no plugin
// the picture or video page doesn't open.
package com.bralefen.effvideo;

import android.content.Context;

public class JumpHelper {

    /** Opens the plugin's page for the given mode; no plugin, nothing opens. */
    public static void jump(Context context, String mode, boolean showPic, boolean showVideo, boolean important) {
    }
}
