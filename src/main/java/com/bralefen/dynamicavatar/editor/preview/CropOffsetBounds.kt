/*
 * Holds the minimum and maximum crop offsets, in pixels, for each axis.
 */
package com.bralefen.dynamicavatar.editor.preview

data class CropOffsetBounds(
    val minOffsetXPx: Float,
    val maxOffsetXPx: Float,
    val minOffsetYPx: Float,
    val maxOffsetYPx: Float
)
