package com.zego.zegoavkit2.copyrightedmusic;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface IZegoCopyrightedMusicRequestAccompanimentCallback {
    default void onRequestAccompanimentCallback(int arg0, String arg1) {}
}
