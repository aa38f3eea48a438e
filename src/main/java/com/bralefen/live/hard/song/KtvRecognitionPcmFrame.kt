/*
 * One PCM audio frame tagged with its source and generation. toInputConfig copies only the sample
 * rate, channel count and sample format into an input config.
 */
package com.bralefen.live.hard.song

import java.nio.ByteBuffer

data class KtvRecognitionPcmFrame(
    val source: KtvRecognitionSource,
    val generation: Long,
    val buffer: ByteBuffer?,
    val size: Int,
    val samples: Int,
    val channels: Int,
    val sampleRate: Int,
    val sampleFmt: Int,
    val timestampMs: Long
) {
    fun toInputConfig(): SongRecognitionInputConfig {
        return SongRecognitionInputConfig(
            sampleRate = sampleRate,
            channels = channels,
            sampleFmt = sampleFmt
        )
    }
}
