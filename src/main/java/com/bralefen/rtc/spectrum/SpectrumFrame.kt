/*
 * One user's band values with source time and three epoch counters.
 */
package com.bralefen.rtc.spectrum

data class SpectrumFrame(
    val uid: String, val bands: List<Double>, val sourceTimeSeconds: Double,
    val roomEpoch: Long, val monitorEpoch: Long, val uidEpoch: Long,
)
