package com.utils.base;

import java.nio.ByteBuffer;

/**
 * Stand-in for the media core's audio mixer and AAC encoder (the native core is not available):
 * channels open and take PCM, nothing is mixed or encoded, so its listener is never called.
 */
public class BaseAudMixer {
    /** Takes the mixed and encoded audio. */
    public interface aud_mix_listen {
    }

    public int init(aud_mix_listen listen) {
        return 0;
    }

    public int begin(UrlAttr attr) {
        return 0;
    }

    public int mixEncInit(int aacStyle, int channels, int sampleRate) {
        return 0;
    }

    public int mixPreOpenChannel(int channel) {
        return 0;
    }

    public int mixOpenChannel(int channel, int outTrack, int channels, int sampleRate, int bitDepth) {
        return 0;
    }

    public int mixCloseChannel(int channel) {
        return 0;
    }

    public int mixSetData(int channel, ByteBuffer buffer, int size, long pts, int frameCount) {
        return 0;
    }

    public int setAudScale(int channel, float scale) {
        return 0;
    }

    public void set_eof() {
    }

    public void release() {
    }
}
