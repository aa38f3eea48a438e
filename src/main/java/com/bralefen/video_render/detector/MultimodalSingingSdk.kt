/*
 * Declares the singing engine contract: initialize with a config map and a result callback, push
 * audio buffers and video frames with timestamps, reset, and close. All calls except close return
 * an Int.
 */
package com.bralefen.video_render.detector

import java.nio.ByteBuffer

interface MultimodalSingingSdk {
    fun initialize(config: Map<String, Any?>, callback: (MultimodalSingingSdkResult) -> Unit): Int
    fun pushAudio(
        buffer: ByteBuffer,
        size: Int,
        sampleRate: Int,
        channels: Int,
        samples: Int,
        format: Int,
        timestampMs: Long,
        samplePosition: Long,
    ): Int
    fun pushFrame(
        buffer: ByteBuffer,
        width: Int,
        height: Int,
        stride: Int,
        rotation: Int,
        frameId: Long,
        timestampMs: Long,
        face: Any?,
    ): Int
    fun reset(): Int
    fun close()
}
