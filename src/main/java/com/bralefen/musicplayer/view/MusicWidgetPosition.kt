/*
 * Holds a widget position as two floats; the codec accepts only finite, non-negative values.
 */
package com.bralefen.musicplayer.view

internal data class MusicWidgetPosition(
    val x: Float,
    val y: Float
)
