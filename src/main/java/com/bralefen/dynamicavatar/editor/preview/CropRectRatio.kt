/*
 * Holds the left, top, right and bottom edges of a crop rectangle.
 */
package com.bralefen.dynamicavatar.editor.preview

data class CropRectRatio(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
)
