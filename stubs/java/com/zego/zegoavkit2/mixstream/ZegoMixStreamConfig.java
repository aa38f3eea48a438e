package com.zego.zegoavkit2.mixstream;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoMixStreamConfig {
    public int channels;
    public ZegoMixStreamInfo[] inputStreamList;
    public int outputBitrate;
    public int outputFps;
    public int outputHeight;
    public ZegoMixStreamOutput[] outputList;
    public int outputWidth;
}
