/*
 * Connects the Agora engine and its media player to a spectrum SDK port. enable turns on the
 * engine's spectrum monitor and registers an observer, supplementPlayer attaches a second observer
 * to the engine's current media player, and disable removes both. The four nullable fields record
 * exactly what was registered, so teardown unregisters the same objects even after the engine's
 * player changes. Non-zero SDK results become SpectrumSdkFailure values tagged with a stage, and
 * toSpectrum trims the raw frames for both observers.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.spectrum.SpectrumFailureStage
import com.bralefen.rtc.spectrum.SpectrumSdkFailure
import com.bralefen.rtc.spectrum.SpectrumSdkPort

import io.agora.mediaplayer.Constants
import io.agora.mediaplayer.IMediaPlayer
import io.agora.rtc2.RtcEngineEx
import io.agora.rtc2.audio.AudioSpectrumInfo
import io.agora.rtc2.audio.IAudioSpectrumObserver

import java.util.concurrent.CancellationException

/**
 * Agora spectrum SDK port.
 */
class AgoraSpectrumPort internal constructor(
    private val engine: AgoraRtcEngine
) : SpectrumSdkPort {

    /**
     * Set only once enable has obtained an engine; disable turns the monitor off only when this is
     * non-null.
     */
    private var rtcEngine: RtcEngineEx? = null
    private var engineObserver: IAudioSpectrumObserver? = null
    private var mediaPlayer: IMediaPlayer? = null
    private var playerObserver: IAudioSpectrumObserver? = null

    override fun available(): Boolean {
        return engine.getRtcEngine() != null
    }

    override fun enable(intervalMs: Int, epoch: Long) {
        // A missing engine fails with the ENGINE_ENABLE stage and no result code.
        val current = engine.getRtcEngine() ?: throw SpectrumSdkFailure(SpectrumFailureStage.ENGINE_ENABLE)
        // Stored before the SDK call, so disable still turns the monitor off if enabling reports
        // an error.
        rtcEngine = current
        checkResult(current.enableAudioSpectrumMonitor(intervalMs), SpectrumFailureStage.ENGINE_ENABLE)
        val observer = EnableSpectrumObserver(engine, this, epoch)
        // Stored before registration, so disable still tries to unregister it if registration
        // fails.
        engineObserver = observer
        checkResult(current.registerAudioSpectrumObserver(observer), SpectrumFailureStage.ENGINE_OBSERVER)
    }

    override fun supplementPlayer(intervalMs: Int, epoch: Long): Boolean {
        val player = engine.mediaPlayer ?: return false
        val state = player.state
        // Players in any other state return false and leave the current registration untouched.
        if (state != Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED &&
            state != Constants.MediaPlayerState.PLAYER_STATE_PLAYING &&
            state != Constants.MediaPlayerState.PLAYER_STATE_PAUSED
        ) {
            return false
        }
        // The same player instance is already observed, so this returns true and keeps the earlier
        // epoch.
        if (mediaPlayer === player && playerObserver != null) {
            return true
        }

        // When the player has changed, the old observer is removed from the old player first; a
        // failure there throws and leaves the old fields in place.
        playerObserver?.let { observer ->
            mediaPlayer?.let { previous ->
                checkResult(
                    previous.unregisterMediaPlayerAudioSpectrumObserver(observer),
                    SpectrumFailureStage.PLAYER_OBSERVER
                )
            }
        }

        val observer = SupplementPlayerObserver(engine, player, this, epoch)
        // Fields are updated before registering, so disable still unregisters this observer if
        // registration fails.
        mediaPlayer = player
        playerObserver = observer
        checkResult(
            // The player interval is raised to at least 100 ms.
            player.registerMediaPlayerAudioSpectrumObserver(observer, maxOf(intervalMs, 100)),
            SpectrumFailureStage.PLAYER_OBSERVER
        )
        return true
    }

    override fun disable() {
        // Each failing step overwrites this, so only the last failure is thrown.
        var failure: SpectrumSdkFailure? = null

        fun capture(function: () -> Int) {
            try {
                val result = function()
                if (result != 0) {
                    failure = SpectrumSdkFailure(SpectrumFailureStage.ENGINE_DISABLE, result)
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (_: Exception) {
                failure = SpectrumSdkFailure(SpectrumFailureStage.ENGINE_DISABLE)
            }
        }

        // Teardown order: player observer, then engine observer, then the monitor itself.
        playerObserver?.let { observer ->
            mediaPlayer?.let { player ->
                capture { player.unregisterMediaPlayerAudioSpectrumObserver(observer) }
            }
        }
        engineObserver?.let { observer ->
            rtcEngine?.let { current ->
                capture { current.unRegisterAudioSpectrumObserver(observer) }
            }
        }
        rtcEngine?.let { current -> capture { current.disableAudioSpectrumMonitor() } }

        // Drop references even if an SDK call failed; the last failure is thrown afterwards.
        mediaPlayer = null
        playerObserver = null
        engineObserver = null
        rtcEngine = null
        failure?.let { throw it }
    }

    /**
     * Returns a copy of the first dataLength values, or null when the info or data is missing or
     * the length is out of range; for example, dataLength 64 on a 256-element array gives 64
     * floats, while 300 gives null.
     */
    internal fun toSpectrum(audioSpectrumInfo: AudioSpectrumInfo?): FloatArray? {
        val data = audioSpectrumInfo?.audioSpectrumData ?: return null
        val length = audioSpectrumInfo.dataLength
        if (length <= 0 || length > data.size) return null
        return data.copyOf(length)
    }

    companion object {
        /**
         * Zero means success; any other code becomes a failure for the given stage.
         */
        private fun checkResult(result: Int, stage: SpectrumFailureStage) {
            if (result != 0) throw SpectrumSdkFailure(stage, result)
        }
    }
}
