/*
 * Declares the playback operations a host exposes, including volume and audio-track control, plus
 * an availability check and an owner number.
 */
package com.bralefen.musicplayer.fragment

interface MusicControlHost {
    fun isMusicControlAvailable(): Boolean

    fun getMusicControlOwner(): Int

    /**
     * shouldPlay separates loading a song at startPos from actually starting its playback.
     */
    fun startMusic(
        songId: String,
        url: String,
        startPos: Long,
        defaultTrackIndex: Int,
        shouldPlay: Boolean,
    )

    fun stopMusic()

    fun pauseMusic()

    fun resumeMusic()

    fun seekMusic(positionMs: Long)

    fun getPlayMusicVolume(): Float

    fun setPlayMusicVolume(volume: Float)

    fun getAudioTrackNumber(): Int

    fun selectAudioTrack(index: Int): Int
}
