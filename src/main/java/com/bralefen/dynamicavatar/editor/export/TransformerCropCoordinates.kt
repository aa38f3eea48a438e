/*
 * Holds the four edges of a crop, listed left, right, bottom, top.
 */
package com.bralefen.dynamicavatar.editor.export

internal data class TransformerCropCoordinates(
    val left: Float,
    val right: Float,
    val bottom: Float,
    val top: Float,
)
