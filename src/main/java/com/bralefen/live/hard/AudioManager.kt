/*
 * Routes every playback, volume, seek, track and state call to one of two managers, the new or the
 * legacy one, chosen by a flag taken from the constructor and not reassigned in this class. Both
 * managers are built up front, and release() tears down both whichever was in use. On the new
 * path, loadSong registers this object as the manager's music listener. Each state or progress
 * callback then updates SeiManagerNew and MusicManager, and completion and track changes update
 * MusicManager only. Legacy volume lives in companion fields shared by every instance.
 */
package com.bralefen.live.hard

import com.bralefen.live.multimodal.MultimodalSingingAudioBridge
import com.bralefen.live.sei.SeiManagerNew
import com.bralefen.manager.MusicManager
import com.bralefen.rtc.IRtcMusicListener

class AudioManager @JvmOverloads constructor(
    host: AudioOldManager.Host,
    useNew: Boolean,
    multimodalSingingAudioBridge: MultimodalSingingAudioBridge? = null,
    legacyRecognitionEnabled: Boolean = true,
) : IRtcMusicListener {

    /**
     * Both managers exist for the object's whole life even though only one is ever called, so
     * release() must free both.
     */
    private val legacyManager = AudioOldManager(host)
    private val newManager = AudioNewManager(host, multimodalSingingAudioBridge, legacyRecognitionEnabled)
    @Volatile
    private var useNewManager = useNew
    private var listener: IRtcMusicListener? = null
    /**
     * Becomes true on any setVolume call, including the one from applyDefaultVolume, so the 0.6
     * default is applied at most once and never overrides a volume the caller set earlier.
     */
    private var volumeSet = false

    private fun applyDefaultVolume() {
        if (!volumeSet) {
            setVolume(0.6f)
        }
    }

    fun loadSong(songId: String, url: String, startPos: Long, defaultTrackIndex: Int, shouldPlay: Boolean) {
        applyDefaultVolume()
        if (useNewManager) {
            // Registered before startMusic so the first state and position callbacks for this song
            // already reach the overrides below.
            newManager.setMusicListener(this)
            newManager.startMusic(songId, url, startPos, defaultTrackIndex, shouldPlay)
        } else {
            // Legacy path: playFromPath sees the flag false, calls the legacy startKtv, then seeks
            // to startPos; songId and shouldPlay are not used on this path.
            playFromPath(url, startPos, defaultTrackIndex)
        }
    }

    fun setMuted(mute: Boolean) {
        if (useNewManager) newManager.setMute(mute) else legacyManager.setMute(mute)
    }

    fun setVolume(volume: Float) {
        // Out-of-range input is pinned to the ends, for example 1.4 becomes 1.0 and -0.2 becomes
        // 0.0.
        val clamped = volume.coerceIn(0f, 1f)
        volumeSet = true
        if (useNewManager) {
            newManager.setPlayMusicVolume(clamped)
        } else {
            // The clamped value is stored in the shared companion field so getVolume can read it
            // back, since the legacy manager takes a default volume and a music volume together.
            Companion.volume = clamped
            legacyManager.setVolume(Companion.defaultVolume, Companion.volume)
        }
    }

    fun getVolume(): Float {
        return if (useNewManager) newManager.getPlayMusicVolume() else Companion.volume
    }

    fun seekTo(positionMs: Long) {
        // The legacy manager takes an Int position, so the Long is narrowed with toInt().
        if (useNewManager) newManager.seekMusic(positionMs) else legacyManager.seekMusic(positionMs.toInt())
    }
    fun pause() {
        if (useNewManager) newManager.pauseMusic() else legacyManager.pauseKtv(true)
    }
    fun resume() {
        if (useNewManager) newManager.resumeMusic() else legacyManager.pauseKtv(false)
    }
    fun getDuration(): Long = if (useNewManager) newManager.getCurrentMusicPositionMs() else 0L

    fun getSongName(): String = if (useNewManager) newManager.getCurrentSongId() else ""
    fun getCurrentSongId(): String? = if (useNewManager) newManager.getCurrentSongId() else null

    fun getCurrentPosition(): Int = if (useNewManager) newManager.getCurrentMusicPositionMs().toInt() else 0

    fun getTrackCount(): Int = if (useNewManager) newManager.getAudioTrackNumber() else 0

    fun getCurrentTrack(): Int = if (useNewManager) newManager.getCurrentTrackIndex() else 0

    fun getChannelCount(): Int = if (useNewManager) newManager.getCurrentTrackIndex() else 0

    fun getSampleRate(): Int = if (useNewManager) newManager.getLastCaptureResumeMode() else 0

    fun getBufferSize(): Int = if (useNewManager) newManager.getOutChannels() else legacyManager.getOutChannels()

    fun getBufferedDuration(): Int = if (useNewManager) newManager.getOutSampleRt() else legacyManager.getOutSampleRate()

    fun getPlaybackMode(): Int = 0

    fun getBufferState(): Int = 0
    fun playFromPath(playPath: String, startPos: Long, defaultTrackIndex: Int): Int {
        return if (useNewManager) {
            newManager.startKtv(playPath, startPos, defaultTrackIndex)
        } else {
            // Legacy startKtv has no start position, so positioning is a separate seek. It runs
            // only when the start returned 0 and startPos is positive; for example, startPos 30000
            // with result 0 seeks to 30000.
            val result = legacyManager.startKtv(playPath)
            if (result == 0 && startPos > 0) legacyManager.seekMusic(startPos.toInt())
            result
        }
    }

    fun prepareSource(path: String): Int {
        return if (useNewManager) newManager.startAtmosphere(path) else legacyManager.startAtmosphere(path)
    }

    fun getActiveTrack(): Int {
        return if (useNewManager) newManager.getCurrentTrackIndex() else 0
    }
    fun flushBuffer() {
        if (useNewManager) newManager.stopMusic() else legacyManager.stopKtv()
    }
    fun resetTrackState() {
        if (useNewManager) newManager.switchToSilentPcmPushMode() else legacyManager.switchToSilentPcmPushMode()
    }

    fun stopPlayback() {
        if (useNewManager) newManager.stopAllAudio() else legacyManager.stopAllAudio()
    }

    fun clearPlayback() {
        // Only the new manager has a background-specific stop, and the legacy path falls back to
        // its full stop.
        if (useNewManager) newManager.stopAllAudioForBackground() else legacyManager.stopAllAudio()
    }

    fun getTrackLevel(index: Int): Int = if (useNewManager) newManager.selectAudioTrack(index) else 0

    fun setHeadsetMode(isHeadset: Boolean) {
        if (useNewManager) newManager.setHeadset(isHeadset) else legacyManager.setHeadset(isHeadset)
    }

    fun setAudioFormat(channels: Int, sampleRate: Int) {
        if (useNewManager) newManager.setOutAudioParams(channels, sampleRate)
        else legacyManager.setOutAudioParams(channels, sampleRate)
    }
    fun isSeeking(): Boolean = if (useNewManager) newManager.isMusicPlaying() else legacyManager.isMusicPlaying()

    fun isReady(): Boolean = if (useNewManager) newManager.isAudioRecording() else legacyManager.isAudioRecording()

    fun isRecording(): Boolean = if (useNewManager) newManager.isKtving() else legacyManager.isKtving()

    fun setPaused(isPause: Boolean) {
        if (useNewManager) newManager.pauseKtv(isPause) else legacyManager.pauseKtv(isPause)
    }
    /**
     * The listener is cleared first so no callback is forwarded during or after teardown of the
     * two managers.
     */
    fun release() {
        listener = null
        legacyManager.releaseAllAudio()
        newManager.destroy()
    }
    override fun onMusicStateChanged(songId: String, state: Int, error: Int) {
        SeiManagerNew.getInstance().updateState(songId, state)
        MusicManager.onLiveStateChanged(songId, state, error)
        listener?.onMusicStateChanged(songId, state, error)
    }

    override fun onMusicPositionChanged(songId: String, positionMs: Long, totalDuration: Long) {
        SeiManagerNew.getInstance().updateProgress(songId, positionMs, totalDuration)
        MusicManager.onLivePositionChanged(songId, positionMs, totalDuration)
        listener?.onMusicPositionChanged(songId, positionMs, totalDuration)
    }

    override fun onMusicPlayCompleted(songId: String) {
        MusicManager.onLivePlayCompleted(songId)
        listener?.onMusicPlayCompleted(songId)
    }

    override fun onAudioTrackChanged(songId: String, index: Int, audioTrackCount: Int) {
        MusicManager.onLiveAudioTrackChanged(songId, index, audioTrackCount)
        listener?.onAudioTrackChanged(songId, index, audioTrackCount)
    }
    companion object {
        /**
         * JvmField statics shared by all instances, seeded from the AudioOldManager defaults when
         * the class is first loaded.
         */
        @JvmField
        var defaultVolume = AudioOldManager.getDefaultVolume()
        @JvmField
        var volume = AudioOldManager.getDefaultMusicVolume()
        @JvmField
        val initialTrackIndex = 1
    }
}
