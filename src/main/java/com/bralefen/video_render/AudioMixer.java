package com.bralefen.video_render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Mixes the 16-bit PCM audio of the playing items into one buffer for the recording: each
 * buffer is added sample by sample to what is mixed so far (clipped). LOCK guards the plugin's
 * mixer while items start recording.
 */
public class AudioMixer {
    public static final Object LOCK = new Object();

    private short[] mixed = new short[0];
    private int mixedSampleRate;
    private int mixedChannels;

    public void mixAudio(int sampleRate, int channels, ByteBuffer data, long timestamp, int len, int type, int signedValue) {
        if (data == null || len <= 0) {
            return;
        }
        synchronized (LOCK) {
            if (sampleRate != mixedSampleRate || channels != mixedChannels) {
                mixed = new short[0];
                mixedSampleRate = sampleRate;
                mixedChannels = channels;
            }
            ByteBuffer in = data.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            int samples = Math.min(len, in.remaining()) / 2;
            if (mixed.length < samples) {
                short[] grown = new short[samples];
                System.arraycopy(mixed, 0, grown, 0, mixed.length);
                mixed = grown;
            }
            for (int i = 0; i < samples; i++) {
                int sum = mixed[i] + in.getShort();
                mixed[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            }
        }
    }
}
