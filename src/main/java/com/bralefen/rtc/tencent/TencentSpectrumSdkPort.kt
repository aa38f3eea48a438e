/*
 * Switches TRTC local processed-audio frame delivery on and off for the spectrum feature, using
 * state shared on the engine. enable sets the frame format and records the epoch before it
 * re-installs the observer, and disable resets the config to -1.
 */
package com.bralefen.rtc.tencent

import com.bralefen.rtc.spectrum.SpectrumFailureStage
import com.bralefen.rtc.spectrum.SpectrumSdkFailure
import com.bralefen.rtc.spectrum.SpectrumSdkPort
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

/**
 * Configures the TRTC local processed audio frame callback used for the spectrum.
 */
class TencentSpectrumSdkPort(
    private val engine: TencentRtcEngine
) : SpectrumSdkPort {
    private var trtcCloud: TRTCCloud? = null

    override fun available(): Boolean = engine.trtcCloud != null

    override fun disable() {
        engine.audioFrameConfig = -1L
        // Detach only when no other audio frame callback needs frames; otherwise re-install the
        // observer so that callback keeps receiving them.
        if (engine.audioFrameCallback == null) {
            trtcCloud?.setAudioFrameListener(null)
            engine.audioFrameListener = null
        } else {
            engine.ensureAudioFrameObserver(force = true)
        }
        trtcCloud = null
    }

    override fun enable(intervalMs: Int, epoch: Long) {
        val format = TRTCCloudDef.TRTCAudioFrameCallbackFormat().apply {
            sampleRate = 48_000
            channel = 1
            // 480 samples at 48 000 Hz gives 10 ms of audio per callback.
            samplesPerCall = 480
            mode = 1
        }
        trtcCloud = engine.trtcCloud
        // A null cloud counts as -1, so enable throws a FORMAT failure instead of doing nothing.
        val accepted = trtcCloud?.setLocalProcessedAudioFrameCallbackFormat(format) ?: -1
        if (accepted != 0) {
            throw SpectrumSdkFailure(SpectrumFailureStage.FORMAT, accepted)
        }
        engine.audioFrameConfig = epoch
        engine.ensureAudioFrameObserver(force = true)
    }

    override fun supplementPlayer(intervalMs: Int, epoch: Long): Boolean = true
}
