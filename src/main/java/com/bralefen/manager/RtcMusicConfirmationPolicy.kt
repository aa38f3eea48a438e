package com.bralefen.manager

/** Whether the RTC engine has confirmed the current playback state and the current audio track. */
internal data class RtcMusicConfirmationState(
    val rtcPlaybackConfirmed: Boolean,
    val rtcTrackConfirmed: Boolean
)

/**
 * How MusicManager's RTC confirmation flags move. Only the RTC host (2) confirms anything: for the
 * live host both flags are false. A command (pause, resume, seek; a track selection) clears the
 * flag it changes until the engine reports back; the engine's state callback confirms playback
 * (start, playing, pause; stop, complete and error clear it), and its track-count callback confirms
 * the track when the song has audio tracks. Position, volume and restore completion keep both.
 */
internal object RtcMusicConfirmationPolicy {
    private const val HOST_RTC = 2

    private const val MUSIC_STATE_START = 1
    private const val MUSIC_STATE_PAUSE = 2
    private const val MUSIC_STATE_PLAYING = 4

    fun reset(): RtcMusicConfirmationState = RtcMusicConfirmationState(false, false)

    /** Pause, resume and seek: playback waits for the engine, the track flag stays. */
    fun confirmTrack(host: Int, trackConfirmed: Boolean): RtcMusicConfirmationState =
        RtcMusicConfirmationState(false, host == HOST_RTC && trackConfirmed)

    /** Track selection: the track waits for the engine, the playback flag stays. */
    fun confirmPlayback(host: Int, playbackConfirmed: Boolean): RtcMusicConfirmationState =
        RtcMusicConfirmationState(host == HOST_RTC && playbackConfirmed, false)

    fun confirmAll(host: Int, playbackConfirmed: Boolean, trackConfirmed: Boolean): RtcMusicConfirmationState =
        RtcMusicConfirmationState(host == HOST_RTC && playbackConfirmed, host == HOST_RTC && trackConfirmed)

    fun confirmStateChange(host: Int, state: Int, trackConfirmed: Boolean): RtcMusicConfirmationState {
        val rtc = host == HOST_RTC
        val playing = state == MUSIC_STATE_START || state == MUSIC_STATE_PLAYING || state == MUSIC_STATE_PAUSE
        return RtcMusicConfirmationState(rtc && playing, rtc && trackConfirmed)
    }

    fun confirmTrackCount(host: Int, playbackConfirmed: Boolean, audioTrackCount: Int): RtcMusicConfirmationState {
        val rtc = host == HOST_RTC
        return RtcMusicConfirmationState(rtc && playbackConfirmed, rtc && audioTrackCount > 0)
    }
}
