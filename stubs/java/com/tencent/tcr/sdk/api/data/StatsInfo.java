// Stand-in for the TCR SDK's connection figures (see TcrSdk.java).
package com.tencent.tcr.sdk.api.data;

public class StatsInfo {
    public String cpu;
    public String gpu;
    public long fps;
    public long rtt;
    public long bitrate;
    public long audioRecvBitrate;
    public long videoRecvBitrate;
    public long audioSentBitrate;
    public long videoSentBitrate;
    public long packetLost;
}
