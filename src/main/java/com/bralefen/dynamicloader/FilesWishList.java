package com.bralefen.dynamicloader;

/**
 * The files that features load at run time instead of shipping them in the app, by feature. A
 * ".zip" is unpacked into the folder of its name without the extension.
 */
public class FilesWishList {

    /** Native library of the multi-gift combo effect (System.loadLibrary("SLEntry")). */
    public static final String[] SL_ENTRY_FILES = {"libSLEntry.so"};

    /** Face-effect resources of face-U gifts. */
    public static final String[] FACEU_FILES = {"faceu.zip"};

    /** Mediapipe face model of the video renderer. */
    public static final String[] MEDIAPIPE_FILES = {"mediapipe.zip"};

    /** Link-mic engine of the live link. */
    public static final String[] LIANMAI = {"lianmai.zip"};

    /** What the short-video editor needs before it starts. */
    public static final String[] requiredFiles = {"toffee_res.zip"};

    /** What the short-video editor downloads. */
    public static final String[] downloadFiles = requiredFiles;
}
