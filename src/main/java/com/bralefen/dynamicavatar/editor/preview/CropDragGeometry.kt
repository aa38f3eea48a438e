/*
 * Bundles preview and video pixel sizes with the crop frame for drag mapping.
 */
package com.bralefen.dynamicavatar.editor.preview

internal data class CropDragGeometry(
    val previewWidthPx: Int,
    val previewHeightPx: Int,
    val videoWidthPx: Int,
    val videoHeightPx: Int,
    val cropFrame: CropFrameState,
)
