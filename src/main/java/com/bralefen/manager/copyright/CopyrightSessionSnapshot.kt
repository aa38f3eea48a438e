package com.bralefen.manager.copyright

/**
 * Immutable copy of playback progress; every position and duration is in milliseconds.
 */
data class CopyrightSessionSnapshot(
    val meta: CopyrightSongMeta,
    val firstStartPositionMs: Long,
    val lastEndPositionMs: Long,
    val accumulatedPlayDurationMs: Long,
    val currentOpenSegmentStartPositionMs: Long,
    val currentOpenSegmentStartElapsedMs: Long,
    val lastKnownPositionMs: Long,
    val pendingStartPositionMs: Long?,
    val isPlaying: Boolean,
)
