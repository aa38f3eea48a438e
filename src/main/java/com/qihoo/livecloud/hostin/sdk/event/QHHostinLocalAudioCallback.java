/*
 * Hook that receives one raw local audio frame with its format and returns a ByteBuffer.
 */
package com.qihoo.livecloud.hostin.sdk.event;

import java.nio.ByteBuffer;

public interface QHHostinLocalAudioCallback {
    // MediaEngine 音频相关
    ByteBuffer onLocalAudioFrame(ByteBuffer rawData, int sampleCount, int
            channels, int samplesPerSec, long renderTimeMs);
}
