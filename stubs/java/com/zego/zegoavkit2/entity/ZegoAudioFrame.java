package com.zego.zegoavkit2.entity;

import java.nio.ByteBuffer;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public class ZegoAudioFrame {
    public ByteBuffer buffer;
    public int bufLen;
    public int bytesPerSample;
    public int channels;
    public int configLen;
    public int frameType;
    public int sampleRate;
    public int samples;
    public int timeStamp;
}
