package com.zego.zegoavkit2.soundlevel;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoSoundLevelInfo {
    public String streamID;
    public int soundLevel;
}
