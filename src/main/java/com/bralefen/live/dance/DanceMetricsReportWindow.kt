/*
 * Input for one report: identifiers, four probabilities and two Long fields, checked and mapped by
 * DanceMetricsReporter.
 */
package com.bralefen.live.dance

data class DanceMetricsReportWindow(
    val uid: Long,
    val liveId: String,
    val reportVersion: String,
    val probDance: Float,
    val probSitUpper: Float,
    val probSitMore: Float,
    val probStand: Float,
    val finalResult: Long,
    val detectFreq: Long,
    val modelVersion: String?
)
