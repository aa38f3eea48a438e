package com.qihoo.livecloud.hostin.sdk.event;

/**
 * Gets each mixed audio frame of the engine as PCM bytes with three format values that the engines
 * pass in their own order (sample rate, channels or bytes, bits per sample).
 */
public interface QHHostinAudioFrameCallback {
    void onAudioFrame(byte[] data, int arg1, int arg2, int arg3);
}
