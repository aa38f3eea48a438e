package com.qihoo.livecloud.play;

/** The player SDK's audio description of a stream, filled in by the native core. */
public class AudioInfo {
    private int channel;
    private int sampleRate;
    private int bitsPerSample;

    public int getChannel() { return channel; }

    public void setChannel(int channel) { this.channel = channel; }

    public int getSampleRate() { return sampleRate; }

    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }

    public int getBitsPerSample() { return bitsPerSample; }

    public void setBitsPerSample(int bitsPerSample) { this.bitsPerSample = bitsPerSample; }
}
