/*
 * Describes a square crop frame in preview pixels by its top-left corner and side length, with
 * derived right and bottom edges and a check that it fits the preview.
 */
package com.bralefen.dynamicavatar.editor.preview

data class CropFrameState(
    val leftPx: Float,
    val topPx: Float,
    val sizePx: Float,
) {
    val rightPx: Float
        get() = leftPx + sizePx

    val bottomPx: Float
        get() = topPx + sizePx

    /**
     * Edges may touch the preview border: left 100 and size 540 in a 640-wide preview give right
     * 640, which passes.
     */
    fun isWithinPreview(previewWidthPx: Int, previewHeightPx: Int): Boolean =
        leftPx.isFinite() &&
            topPx.isFinite() &&
            sizePx.isFinite() &&
            sizePx > 0f &&
            previewWidthPx > 0 &&
            previewHeightPx > 0 &&
            leftPx >= 0f &&
            topPx >= 0f &&
            rightPx <= previewWidthPx.toFloat() &&
            bottomPx <= previewHeightPx.toFloat()
}
