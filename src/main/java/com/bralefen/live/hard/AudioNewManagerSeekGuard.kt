package com.bralefen.live.hard

import kotlin.math.abs

/**
 * Anti-jitter guard at the SDK callback ingress for seek revert rejection.
 *
 * After a seek, the playback observer may briefly report a position that does not
 * match the seek target. This guard decides which of those reports are discarded.
 */
object AudioNewManagerSeekGuard {

    /**
     * Tolerance around the target. Example: with target 10000, reports from 9500 to 10500 are
     * kept.
     */
    private const val SEEK_REPORTER_FRAME_MS = 500L

    // Largest distance from the target still treated as a revert when progress lies below the base of a backward seek.
    private const val FORWARD_SEEK_PROGRESS_LIMIT_MS = 1500L

    // Once the player has been playing this long after the seek, reports are no longer filtered.
    private const val SEEK_WINDOW_ACTIVE_PLAY_MS = 1200L

    /**
     * Returns true when a progress report should be discarded as spurious after a seek.
     */
    fun isSeekSpurious(
        rawProgressMs: Long,
        targetProgressMs: Long,
        baseProgressMs: Long,
        elapsedMs: Long,
        isPlaying: Boolean,
    ): Boolean {
        // ---- Active-play overrides ----
        // While playing and past the settling window, every report is taken as the real position.
        if (isPlaying && elapsedMs >= SEEK_WINDOW_ACTIVE_PLAY_MS) return false

        // Target and progress both at zero – nothing to suppress
        if (targetProgressMs == 0L && rawProgressMs == 0L) return false

        // Negative progress from the player is always rejected
        if (rawProgressMs < 0) return true

        // Small deviations (≤500ms) are within normal seek settling tolerance
        val delta = abs(rawProgressMs - targetProgressMs)
        if (delta <= SEEK_REPORTER_FRAME_MS) return false

        // ---- Forward seek regions ----
        if (targetProgressMs >= baseProgressMs) {
            // Forward seek: progress well below target is a revert.
            return rawProgressMs < (targetProgressMs - SEEK_REPORTER_FRAME_MS)
        }

        // ---- Backward seek regions ----
        // Progress well below the base position passes only while it stays close to the target.
        if (rawProgressMs < baseProgressMs - SEEK_REPORTER_FRAME_MS) {
            // Backward seek: base 30000, target 10000. A raw 11200 passes (delta 1200), 12000 is
            // dropped (delta 2000), and 29800 falls through as the old position.
            return delta > FORWARD_SEEK_PROGRESS_LIMIT_MS
        }

        // Progress still near or above the base position is a revert to the old stream position.
        return true
    }
}
