package com.bralefen.dynamicavatar.editor.export

/**
 * The source video's size as displayed, that is with width and height already swapped for rotation.
 */
data class DisplayNormalizedSourceDimensions(
    val widthPx: Int,
    val heightPx: Int,
)
