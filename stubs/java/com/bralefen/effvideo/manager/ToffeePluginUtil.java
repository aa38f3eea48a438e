// Stand-in for the video-editor plugin's launcher (the editor is a plugin that the tree doesn't
// hold): the picker hands it a picked video to edit; with no plugin the editor doesn't open.
package com.bralefen.effvideo.manager;

import android.app.Activity;

import java.util.ArrayList;

public class ToffeePluginUtil {

    /** Opens the plugin's editor on the video with the plugin's edit switches; no plugin, nothing opens. */
    public static void openVideoEditor(Activity activity, String videoPath, boolean goFocus, ArrayList<String> labels,
                                       String editSwitch, String editExtraSwitch, int comeFrom, int editMode) {
    }

    /** Opens the local editor on the video with the local edit switches; no plugin, nothing opens. */
    public static void openLocalVideoEditor(Activity activity, String videoPath, boolean goFocus, ArrayList<String> labels,
                                            String editSwitch, String editExtraSwitch) {
    }

    /** Starts the plugin's recorder with the given music, face effect and mode; no plugin, false. */
    public static boolean launch(Activity activity, String sourceFrom, ArrayList<String> labels, String musicId, String faceuId,
                                 int mode, int launchMode, boolean hideUpload, boolean goFocus) {
        return false;
    }

    /** Starts the plugin in the given mode; no plugin, false. */
    public static boolean launchWithMode(Activity activity, int mode) {
        return false;
    }
}
