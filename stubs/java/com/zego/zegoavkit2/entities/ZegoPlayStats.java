package com.zego.zegoavkit2.entities;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoPlayStats {
    public int rxAudioKBitrate;
    public int rxKBitrate;
    public int rxVideoKBitrate;
}
