package com.zego.zegoavkit2.entities;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoPlayStreamQuality {
    public int adecFps;
    public int adjFps;
    public int akbps;
    public int anetFps;
    public int arndFps;
    public int audioBreakRate;
    public int audioBytes;
    public int cpuAppUsage;
    public int cpuTotalUsage;
    public int delay;
    public int height;
    public int isHardwareVdec;
    public int memoryAppUsage;
    public int memoryAppUsed;
    public int memoryTotalUsage;
    public int peerToPeerDelay;
    public int peerToPeerPktLostRate;
    public int pktLostRate;
    public int quality;
    public int rtt;
    public int totalBytes;
    public int vdecFps;
    public int videoBreakRate;
    public int videoBytes;
    public int vkbps;
    public int width;
}
