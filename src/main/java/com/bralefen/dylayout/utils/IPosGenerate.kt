package com.bralefen.dylayout.utils

/**
 * Hands out layout positions, one per call to [b].
 */
interface IPosGenerate {
    fun b(): Int
}
