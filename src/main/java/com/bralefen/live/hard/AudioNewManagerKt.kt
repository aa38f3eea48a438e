package com.bralefen.live.hard

/**
 * Returns true only when the given [trackIndex] is valid for selecting an audio track.
 *
 * Requires more than one track and [trackIndex] within range (index 1 means the second track).
 */
internal fun isValidTrackIndex(audioTrackCount: Int, trackIndex: Int): Boolean {
    // With a count of 2, only 0 and 1 pass. A count of 1 rejects every index.
    return audioTrackCount > 1 && trackIndex in 0 until audioTrackCount
}
