/*
 * Places one particle by an integer slot, a center point and a radius.
 */
package com.bralefen.dylayout

data class WaveParticle(
    val slot: Int,
    val center: WavePoint,
    val radius: Double,
)
