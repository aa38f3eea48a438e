/*
 * One label's peak smoothed score, raw score there, threshold and active flag.
 */
package com.bralefen.live.hard.song

data class SongRecognitionReportValue(
    val label: SongRecognitionLabel,
    val maxSmoothedScore: Double,
    val rawScoreAtMax: Double,
    val threshold: Double,
    val active: Boolean
)
