/*
 * Implements MultimodalSingingSdk on top of one HJInferenceSingingJni instance held for the
 * object's lifetime. The config map and a callback go to native init, video and audio frames are
 * pushed in, and reset and close pass straight through. Native results are converted into
 * MultimodalSingingSdkResult before reaching the callback, and null native results are dropped.
 * Every method that returns Int hands back the native status unchanged.
 */
package com.bralefen.video_render.detector

import com.CybeNix.entry.inference.HJInferenceSingingJni
import com.CybeNix.entry.inference.HJSingingFaceInfo
import java.nio.ByteBuffer

class HJMultimodalSingingSdk : MultimodalSingingSdk {
    private val singingJni = HJInferenceSingingJni()

    override fun initialize(
        config: Map<String, Any?>,
        callback: (MultimodalSingingSdkResult) -> Unit,
    ): Int {
        // The callback may run on whatever thread the native side uses; nothing here switches
        // threads.
        return singingJni.init(config) { result ->
            result?.let {
                // A missing summary gives null state and probability with hasProbability false. A
                // missing message becomes "". Session state keeps only 0 or 1.
                callback(
                    MultimodalSingingSdkResult(
                        generation = it.generation,
                        summaryState = it.summary?.state,
                        hasProbability = it.summary?.hasProbability == true,
                        probability = it.summary?.probability,
                        finalState = it.session?.latestState.asMultimodalSingingLatestState(),
                        inferenceMs = it.inferenceMs,
                        queueMs = it.queueMs,
                        message = it.message.orEmpty(),
                        modelVersion = it.modelversion,
                    ),
                )
            }
        }
    }

    override fun pushFrame(
        buffer: ByteBuffer,
        width: Int,
        height: Int,
        stride: Int,
        rotation: Int,
        frameId: Long,
        timestampMs: Long,
        face: Any?,
    ): Int {
        // The native call takes the timestamp before the frame id, the reverse of this method's
        // parameter order. A face of any type other than HJSingingFaceInfo, or null, is passed as
        // null.
        return singingJni.pushRgb(
            buffer,
            width,
            height,
            stride,
            rotation,
            timestampMs,
            frameId,
            face as? HJSingingFaceInfo,
        )
    }

    override fun pushAudio(
        buffer: ByteBuffer,
        size: Int,
        sampleRate: Int,
        channels: Int,
        samples: Int,
        format: Int,
        timestampMs: Long,
        samplePosition: Long,
    ): Int {
        // The native call takes the sample count before the rate and channels; the native status
        // is returned unchanged.
        return singingJni.pushAudio(
            buffer,
            size,
            samples,
            sampleRate,
            channels,
            format,
            timestampMs,
            samplePosition,
        )
    }

    /**
     * The native status is returned without interpretation.
     */
    override fun reset(): Int {
        return singingJni.reset()
    }

    /**
     * Returns nothing, so callers cannot see whether the native close succeeded.
     */
    override fun close() {
        singingJni.close()
    }
}
