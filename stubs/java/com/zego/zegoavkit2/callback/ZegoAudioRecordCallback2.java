package com.zego.zegoavkit2.callback;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface ZegoAudioRecordCallback2 {
    default void onAudioRecordCallback(byte[] arg0, int arg1, int arg2, int arg3, int arg4) {}
}
