/*
 * Holds one local audio buffer, possibly null, with its sample format and timestamp.
 */
package com.bralefen.rtc

data class RtcLocalAudioFrame(
    val data: ByteArray?,
    val size: Int,
    val sampleRate: Int,
    val channels: Int,
    val bytesPerSample: Int,
    val samplesPerChannel: Int,
    val timestampMs: Long,
)
