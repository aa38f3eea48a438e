package com.zego.zegoavkit2.entities;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoPublishStreamQuality {
    public int acapFps;
    public int akbps;
    public int anetFps;
    public int audioBytes;
    public int cpuAppUsage;
    public int cpuTotalUsage;
    public int height;
    public int isHardwareVenc;
    public int memoryAppUsage;
    public int memoryAppUsed;
    public int memoryTotalUsage;
    public int pktLostRate;
    public int quality;
    public int rtt;
    public int totalBytes;
    public int vcapFps;
    public int vencFps;
    public int videoBytes;
    public int vkbps;
    public int vnetFps;
    public int width;
}
