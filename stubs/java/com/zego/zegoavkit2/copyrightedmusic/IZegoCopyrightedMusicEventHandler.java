package com.zego.zegoavkit2.copyrightedmusic;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface IZegoCopyrightedMusicEventHandler {
    default void onCurrentPitchValueUpdate(String arg0, int arg1, int arg2) {}
    default void onDownloadProgressUpdate(String arg0, float arg1) {}
}
