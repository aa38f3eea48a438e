package com.interf;

import java.nio.ByteBuffer;

/**
 * Receiver of captured or decoded PCM audio: the format once (channels, sample rate, bits per
 * sample), then each block of len bytes with its timestamp and frame size, and errors. Results are
 * 0 to go on, negative to report a failure back to the producer.
 */
public interface pcm_cap_interf {
    int onPCMInfoReady(int channels, int sampleRate, int bitsPerSample);

    int onCapPCM(ByteBuffer buffer, int len, long pts, int frameSize);

    int onErr(int err);
}
