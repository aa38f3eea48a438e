// Stand-in for the native media SDK's entry class (video editing, player and inference contexts),
// which no registry serves. Its native libraries are not part of this build, so no player context
// can be set up: initPlayerContext reports that, and the callers fall back to plain playback.
package com.bralefen.editvideo.sdk;

public class BaseProc {
    private BaseProc() {
    }

    /** Sets up the native player context; true once it is ready. Without the native SDK: false. */
    public static boolean initPlayerContext() {
        return false;
    }

    /** Sets up the native inference context; true once it is ready. Without the native SDK: false. */
    public static boolean initInferenceContext() {
        return false;
    }

    /** True once the native SDK has been loaded and set up. Without the native SDK: false. */
    public static boolean isInitialized() {
        return false;
    }

    /** Hands a player's event message to the native SDK. Without the native SDK it is dropped. */
    public static void h(String message) {
    }

    /** The SDK's working folder (its logs go below it), ending with a separator: the app's files folder here. */
    public static String b() {
        return getRootDir();
    }

    public static String getRootDir() {
        android.content.Context context = com.bralefen.env.AppEnvLite.getContext();
        return context == null ? "" : context.getFilesDir().getAbsolutePath() + java.io.File.separator;
    }
}
