/*
 * Forwards the engine's local and remote spectrum frames to the spectrum controller, trimming each
 * frame with port.toSpectrum and tagging it with the epoch from enable. Both callbacks always
 * return true.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.spectrum.SpectrumNormalizer

import io.agora.rtc2.audio.AudioSpectrumInfo
import io.agora.rtc2.audio.IAudioSpectrumObserver
import io.agora.rtc2.audio.UserAudioSpectrumInfo

/**
 * Forwards local and remote spectrum frames of the Agora engine.
 */
class EnableSpectrumObserver internal constructor(
    private val engine: AgoraRtcEngine,
    private val port: AgoraSpectrumPort,
    private val epoch: Long
) : IAudioSpectrumObserver {

    override fun onLocalAudioSpectrum(audioSpectrumInfo: AudioSpectrumInfo?): Boolean {
        // Local frames are tagged 1; remote frames use 0 and player frames use 2.
        engine.getSpectrumController().onNativeSpectrum(engine.getLocalUid(), port.toSpectrum(audioSpectrumInfo), SpectrumNormalizer.Vendor.AGORA, 1, epoch)
        return true
    }

    override fun onRemoteAudioSpectrum(
        userAudioSpectrumInfos: Array<UserAudioSpectrumInfo>?,
        size: Int
    ): Boolean {
        // Only the first size entries are used, and a negative size counts as zero; uid 0 is
        // reported under the local uid.
        userAudioSpectrumInfos?.take(size.coerceAtLeast(0))?.forEach { info ->
            val source = if (info.uid == 0) engine.getLocalUid() else info.uid.toString()
            engine.getSpectrumController().onNativeSpectrum(source, port.toSpectrum(info.audioSpectrumInfo), SpectrumNormalizer.Vendor.AGORA, 0, epoch)
        }
        return true
    }
}
