/*
 * Packs four boolean conditions into the bits of one AtomicInteger so they can be set from any
 * thread without locks. updateFromSnapshot derives all four from a recognition snapshot.
 * activeState exposes the bitmask only while the playing bit is set.
 */
package com.bralefen.live.hard.song

import java.util.concurrent.atomic.AtomicInteger

object KtvSingingRecognitionStatus {
    /**
     * Distinct powers of two, so each setter changes exactly one bit.
     */
    private const val PLAYING_FLAG_BIT = 1
    private const val USER_SINGING_FLAG_BIT = 2
    private const val NON_BUILTIN_OUTPUT_FLAG_BIT = 4
    private const val VOLUME_MUTED_FLAG_BIT = 8

    private val flags = AtomicInteger(0)

    @JvmStatic
    fun setPlaying(isPlaying: Boolean) {
        updateFlag(PLAYING_FLAG_BIT, isPlaying)
    }

    @JvmStatic
    fun setAccompanimentActive(isAccompaniment: Boolean) {
        updateFlag(USER_SINGING_FLAG_BIT, isAccompaniment)
    }

    @JvmStatic
    fun setExternalAudioRoute(hasExternalAudioRoute: Boolean) {
        updateFlag(NON_BUILTIN_OUTPUT_FLAG_BIT, hasExternalAudioRoute)
    }

    @JvmStatic
    fun setVolumeMuted(volume: Float) {
        // Only an exact 0f counts as muted; 0.01f leaves the bit clear.
        updateFlag(VOLUME_MUTED_FLAG_BIT, volume == 0f)
    }

    @JvmStatic
    fun reset() {
        flags.set(0)
    }

    // Flags are only reported while playback is active.
    @JvmStatic
    val activeState: Int
        get() {
            // For example, flags 5 (playing plus external route) returns 5, while flags 4 (no
            // playing bit) returns 0.
            val value = flags.get()
            if ((value and PLAYING_FLAG_BIT) == 0) return 0
            return value
        }

    fun updateFromSnapshot(snapshot: KtvRecognitionStateSnapshot) {
        // Playing requires a real source, a non-empty song id, and both isPlaying and
        // playbackConfirmed.
        val playing = snapshot.source != KtvRecognitionSource.NONE &&
            snapshot.songId.isNotEmpty() &&
            snapshot.isPlaying &&
            snapshot.playbackConfirmed
        // The playing bit is cleared before and set after the other bits, so leaving playback
        // hides the other bits at once and entering it exposes them only after they are updated.
        if (!playing) {
            setPlaying(false)
        }
        // The bit is set only when the track is confirmed and trackIndex is 0.
        setAccompanimentActive(snapshot.trackConfirmed && snapshot.trackIndex == 0)
        setExternalAudioRoute(snapshot.headsetConnected)
        setVolumeMuted(snapshot.playMusicVolume)
        if (playing) {
            setPlaying(true)
        }
    }

    private fun updateFlag(bit: Int, enabled: Boolean) {
        while (true) {
            val current = flags.get()
            // For example, current 5 with bit 2 enabled gives 7, and current 7 with bit 4 disabled
            // gives 3.
            val next = if (enabled) current or bit else current and bit.inv()
            // Returns at once when the bit already has the wanted value; otherwise it retries
            // until no other thread changed flags in between.
            if (next == current || flags.compareAndSet(current, next)) return
        }
    }

}
