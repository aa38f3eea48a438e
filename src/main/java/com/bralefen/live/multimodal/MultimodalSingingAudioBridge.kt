/*
 * Forwards audio frames to the currently attached Sink and reports each push outcome to a health
 * tracker, which by default is created for the audio module. A caller attaches a sink with
 * setSink, and then pushAudio and stop act on it. Both calls return without effect while no sink
 * is set. Exceptions from the sink never escape: they are recorded and turned into an error code.
 */
package com.bralefen.live.multimodal

import java.nio.ByteBuffer

class MultimodalSingingAudioBridge @JvmOverloads constructor(
    private val healthTracker: MultimodalSingingPushHealthTracker = MultimodalSingingPushHealthTracker(MODULE_AUDIO)
) {
    @Volatile
    private var sink: Sink? = null

    fun setSink(sink: Sink) {
        this.sink = sink
    }

    /**
     * Clears only when the current sink is the same instance as expected, so a caller holding a
     * since-replaced sink leaves the newer one attached; null clears unconditionally.
     */
    fun clearSink(expected: Sink?) {
        if (expected == null || sink === expected) {
            sink = null
        }
    }

    fun pushAudio(
        buffer: ByteBuffer,
        size: Int,
        samples: Int,
        sampleBytes: Int,
        channels: Int,
        sampleRate: Int,
        sampleFmt: Int,
        timestampMs: Long
    ): Int {
        // The volatile field is read once into a local so a concurrent clearSink cannot change it
        // mid-call; with no sink the result is 0 and the tracker is not told.
        val currentSink = sink ?: return 0
        val ret = try {
            currentSink.pushFrame(
                buffer,
                size,
                samples,
                sampleBytes,
                channels,
                sampleRate,
                sampleFmt,
                timestampMs
            )
        } catch (t: Throwable) {
            // A throwing sink is reported as an error and yields -32001 instead of a sink return
            // value.
            healthTracker.onPushError(t)
            return ERROR_PUSH_THROWABLE
        }
        healthTracker.onPushResult(ret)
        return ret
    }

    /**
     * Only interrupts the sink and leaves it attached; interrupt failures go to the same error
     * path as push failures.
     */
    fun stop(reason: String) {
        val currentSink = sink ?: return
        try {
            currentSink.interrupt(reason)
        } catch (t: Throwable) {
            healthTracker.onPushError(t)
        }
    }

    interface Sink {
        fun pushFrame(
            buffer: ByteBuffer,
            size: Int,
            samples: Int,
            sampleBytes: Int,
            channels: Int,
            sampleRate: Int,
            sampleFmt: Int,
            timestampMs: Long
        ): Int

        fun interrupt(reason: String)
    }

    companion object {
        private const val MODULE_AUDIO = "audio"
        private const val ERROR_PUSH_THROWABLE = -32001
    }
}
