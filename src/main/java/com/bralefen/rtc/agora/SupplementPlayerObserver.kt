/*
 * Forwards media player spectrum frames under the local uid, tagged 2, only while the engine's
 * current player is the same instance this observer was built for. Frames from a replaced player
 * are dropped, and remote callbacks are ignored.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.spectrum.SpectrumNormalizer

import io.agora.mediaplayer.IMediaPlayer
import io.agora.rtc2.audio.AudioSpectrumInfo
import io.agora.rtc2.audio.IAudioSpectrumObserver
import io.agora.rtc2.audio.UserAudioSpectrumInfo

/**
 * Supplemental player frames are accepted only while their player is current.
 */
class SupplementPlayerObserver internal constructor(
    private val engine: AgoraRtcEngine,
    private val player: IMediaPlayer,
    private val port: AgoraSpectrumPort,
    private val epoch: Long
) : IAudioSpectrumObserver {

    override fun onLocalAudioSpectrum(audioSpectrumInfo: AudioSpectrumInfo?): Boolean {
        // This is an identity check, so an equal but different player instance does not count.
        if (engine.mediaPlayer === player) {
            engine.getSpectrumController().onNativeSpectrum(engine.getLocalUid(), port.toSpectrum(audioSpectrumInfo), SpectrumNormalizer.Vendor.AGORA, 2, epoch)
        }
        return true
    }

    override fun onRemoteAudioSpectrum(
        userAudioSpectrumInfos: Array<UserAudioSpectrumInfo>?,
        size: Int
    ): Boolean {
        return true
    }
}
