/*
 * Holds the preview's pixel size, the video's displayed size, and its current pixel offset.
 */
package com.bralefen.dynamicavatar.editor.preview

data class CropViewportState(
    val previewWidthPx: Int,
    val previewHeightPx: Int,
    val videoDisplayWidthPx: Float,
    val videoDisplayHeightPx: Float,
    val offsetXPx: Float,
    val offsetYPx: Float
)
