/*
 * Records a peak by integer band and sample plus a strength value.
 */
package com.bralefen.dylayout

data class WavePeak(
    val band: Int,
    val sample: Int,
    val strength: Double,
)
