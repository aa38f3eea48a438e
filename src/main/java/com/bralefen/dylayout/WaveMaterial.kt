/*
 * Pairs a color and opacity with optional stroke and shadow settings, defaulting to zero width and
 * no shadow.
 */
package com.bralefen.dylayout

data class WaveMaterial(
    val color: WaveColor,
    val opacity: Double,
    val width: Double = 0.0,
    val round: Boolean = false,
    val miter: Double = 20.0,
    val shadow: WaveColor? = null,
    val shadowOpacity: Double = 0.0,
    val shadowRadius: Double = 0.0,
)
