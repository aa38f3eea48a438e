/*
 * Keeps what the song preview player shows and turns it into text and progress values. The derived
 * values cap playback at a 30 second preview window, and they fall back to zero or "00:00" when
 * there is no song or no known duration.
 */
package com.bralefen.musicplayer.outroom

data class SongPreviewPlayerUiState(
    val activeSongId: String? = null,
    val title: String = "暂无试听歌曲",
    val subtitle: String = "",
    val currentPositionMs: Long = 0L,
    val durationMs: Long = 0L,
    val phase: SongPreviewPlaybackPhase = SongPreviewPlaybackPhase.EMPTY
) {

    // Position shown to the user, capped at the 30 second preview window.
    private val displayPositionMs: Long
        get() {
            // With no known duration the cap is the full 30 seconds; otherwise it is the shorter
            // of the two, so a 20_000 ms song caps a 25_000 ms position at 20_000.
            val maxDurationMs = if (durationMs > 0L) {
                minOf(30_000L, durationMs)
            } else {
                30_000L
            }
            return currentPositionMs.coerceIn(0L, maxDurationMs)
        }

    /**
     * LOADING also counts as playing, so the UI can show a playing control while media is still
     * loading.
     */
    val isPlaying: Boolean
        get() = phase == SongPreviewPlaybackPhase.LOADING ||
            phase == SongPreviewPlaybackPhase.PLAYING

    val currentTimeText: String
        get() = if (phase == SongPreviewPlaybackPhase.EMPTY) "00:00" else displayPositionMs.toDurationText()

    val durationText: String
        get() = if (phase == SongPreviewPlaybackPhase.EMPTY) "00:00" else durationMs.coerceAtLeast(0L).toDurationText()

    /**
     * Gives the fraction of the track that the preview covers, e.g. 30_000 / 120_000 = 0.25, or
     * 1.0 for songs shorter than 30 seconds.
     */
    val previewLimitProgress: Float
        get() = if (durationMs > 0L) {
            (minOf(30_000L, durationMs).toDouble() / durationMs.toDouble())
                .toFloat()
                .coerceIn(0f, 1f)
        } else {
            0f
        }

    /**
     * Uses the capped position, so on a 120_000 ms song a position of 45_000 still shows 0.25.
     */
    val progress: Float
        get() = if (durationMs > 0L) {
            (displayPositionMs.toDouble() / durationMs.toDouble()).toFloat().coerceIn(0f, 1f)
        } else {
            0f
        }
}
