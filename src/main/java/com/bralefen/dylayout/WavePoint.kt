/*
 * Stores an immutable two-dimensional coordinate pair of doubles, compared by value.
 */
package com.bralefen.dylayout

data class WavePoint(
    val x: Double,
    val y: Double,
)
