/*
 * Converts an RTC music state snapshot into a KtvRecognitionStateSnapshot. Song, track, volume and
 * the RTC playback and track confirmations pass through, and play state 1 counts as playing.
 */
package com.bralefen.live.hard.song

import com.bralefen.manager.MusicManager

object SongRecognitionRtcMusicStateAdapter {
    fun toRecognitionState(
        snapshot: MusicManager.MusicStateSnapshot,
        source: KtvRecognitionSource,
        scene: KtvRecognitionScene,
        liveId: String
    ): KtvRecognitionStateSnapshot? {
        // A snapshot whose currentHost is anything but 2 yields null, so the caller gets no state.
        if (snapshot.currentHost != 2) {
            return null
        }
        return KtvRecognitionStateSnapshot(
            scene = scene,
            source = source,
            songId = snapshot.songId,
            liveId = liveId,
            trackIndex = snapshot.trackIndex,
            playMusicVolume = snapshot.volume,
            isPlaying = snapshot.playState == 1,
            playbackConfirmed = snapshot.rtcPlaybackConfirmed,
            trackConfirmed = snapshot.rtcTrackConfirmed
        )
    }
}
