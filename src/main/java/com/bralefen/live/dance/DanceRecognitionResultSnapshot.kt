/*
 * Holds one recognition output: four probabilities, the final result, the detection type and a
 * nullable model version.
 */
package com.bralefen.live.dance

data class DanceRecognitionResultSnapshot(
    val probDance: Float,
    val probSitUpper: Float,
    val probSitMore: Float,
    val probStand: Float,
    val finalResult: Int,
    val detectType: Long,
    val modelVersion: String?,
)
