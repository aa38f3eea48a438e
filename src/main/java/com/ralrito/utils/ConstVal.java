package com.ralrito.utils;

/**
 * Media styles of a UIControl (the kind of controller create_ex builds) and what each style
 * supports.
 */
public class ConstVal {
    public static final int MEDIA_STYLE_PLAYER = 0;
    public static final int MEDIA_STYLE_TRANSCODE = 3;
    public static final int MEDIA_STYLE_RECORD = 5;
    public static final int MEDIA_STYLE_CAPTRANS = 6;
    public static final int MEDIA_STYLE_MIXER = 8;
    public static final int MEDIA_STYLE_THIRD_PCM = 9;
    public static final int MEDIA_STYLE_SYNTH = 10;

    /** Only a recorder waits for its capture to be in sync (capture_sync_wait). */
    public static boolean IsSyncWaitReay(int mediaStyle) {
        return mediaStyle == MEDIA_STYLE_RECORD;
    }

    /** The player and the synthesiser draw into a surface. */
    public static boolean IsSetSurface(int mediaStyle) {
        return mediaStyle == MEDIA_STYLE_PLAYER || mediaStyle == MEDIA_STYLE_SYNTH;
    }
}
