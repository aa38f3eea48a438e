package com.bralefen.dylayout.utils

/**
 * Hands out layout positions, one per call to [nextPosition].
 */
interface IPosGenerate {
    fun nextPosition(): Int
}
