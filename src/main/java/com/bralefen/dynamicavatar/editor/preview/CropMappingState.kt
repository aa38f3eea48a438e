/*
 * Groups a successful mapping's viewport, its offset limits and the crop ratios.
 */
package com.bralefen.dynamicavatar.editor.preview

internal data class CropMappingState(
    val viewport: CropViewportState,
    val offsetBounds: CropOffsetBounds,
    val cropRectRatio: CropRectRatio,
)
