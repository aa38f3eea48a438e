package com.bralefen.dylayout

/** A colour of the audio wave: red, green, blue and alpha, each from 0 to 1. */
data class WaveColor(
    val r: Double,
    val g: Double,
    val b: Double,
    val a: Double = 1.0,
)
