/*
 * Pairs a label with its raw and smoothed scores and an active flag.
 */
package com.bralefen.live.hard.song

data class SongRecognitionTarget(
    val label: SongRecognitionLabel,
    val score: Double,
    val smoothedScore: Double,
    val active: Boolean
)
