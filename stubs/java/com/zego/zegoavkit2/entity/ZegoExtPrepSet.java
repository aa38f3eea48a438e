package com.zego.zegoavkit2.entity;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoExtPrepSet {
    public boolean encode;
    public int channel;
    public int sampleRate;
    public int samples;
}
