package com.zego.zegoavkit2.audiodevice;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoAudioDevice {
    public static void enableCaptureStereo(int arg0) {}
}
