/*
 * One mixer input: id, sample rate, channel count, sample format and volume, defaulting to 48000
 * Hz, two channels, S16 and volume 1.0.
 */
package com.CybeNix.entry.player;

public class HJAudioMixerInputDesc {
    public String inputId = "";
    public int sampleRate = 48000;
    public int channels = 2;
    public int sampleFmt = HJAudioKitJni.AV_SAMPLE_FMT_S16;
    public float volume = 1.0f;

    public HJAudioMixerInputDesc() {}

    /**
     * Sets four fields and leaves volume at its default of 1.0.
     */
    public HJAudioMixerInputDesc(String inputId, int sampleRate, int channels, int sampleFmt) {
        this.inputId = inputId;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.sampleFmt = sampleFmt;
    }
}
