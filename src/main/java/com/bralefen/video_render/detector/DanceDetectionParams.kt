/*
 * Immutable dance detection settings with defaults; the empty companion can host extension
 * functions.
 */
package com.bralefen.video_render.detector

data class DanceDetectionParams(
    val danceWindowCount: Int = 12,
    val danceHitCount: Int = 10,
    val danceThreshold: Float = 0.70f,
    val danceExitConfirmMs: Long = 4_000L,
) {
    companion object
}
