/*
 * Checks that a local RTC audio frame is 2-byte PCM with consistent fields, then copies it into a
 * pooled direct buffer passed to the consumer as a KtvRecognitionPcmFrame. It returns false
 * without calling the consumer when data is missing or fields disagree, and true once the frame
 * has been handed to the buffer pool.
 */
package com.bralefen.live.hard.song

import com.bralefen.rtc.RtcLocalAudioFrame

object SongRecognitionRtcPcmAdapter {
    fun pushPcmFrames(
        frame: RtcLocalAudioFrame,
        source: KtvRecognitionSource,
        generation: Long,
        bufferPool: RtcDirectPcmBufferPool,
        consumer: (KtvRecognitionPcmFrame) -> Int
    ): Boolean {
        val data = frame.data ?: return false
        if (data.isEmpty()) return false
        if (frame.bytesPerSample != 2 ||
            frame.channels <= 0 ||
            frame.sampleRate <= 0 ||
            frame.samplesPerChannel <= 0 ||
            frame.size <= 0 ||
            frame.size > data.size
        ) {
            return false
        }
        // Size must equal samples × channels × 2; for example, 480 samples in 2 channels need
        // exactly 1920 bytes. Long arithmetic keeps the product from overflowing.
        val expectedBytes = frame.samplesPerChannel.toLong() *
            frame.channels.toLong() *
            frame.bytesPerSample.toLong()
        if (expectedBytes <= 0L || expectedBytes > Int.MAX_VALUE.toLong() || expectedBytes.toInt() != frame.size) {
            return false
        }
        bufferPool.withBuffer(frame.size) { pcm ->
            pcm.put(data, 0, frame.size)
            // Flip sets the limit to the copied bytes so the consumer reads from position zero.
            pcm.flip()
            consumer(
                KtvRecognitionPcmFrame(
                    source = source,
                    generation = generation,
                    buffer = pcm,
                    size = frame.size,
                    samples = frame.samplesPerChannel,
                    channels = frame.channels,
                    sampleRate = frame.sampleRate,
                    sampleFmt = 1,
                    timestampMs = frame.timestampMs
                )
            )
        }
        return true
    }
}
