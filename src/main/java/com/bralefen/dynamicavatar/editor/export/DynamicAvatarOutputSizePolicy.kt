package com.bralefen.dynamicavatar.editor.export

import com.bralefen.dynamicavatar.editor.preview.CropRectRatio
import kotlin.math.roundToInt

/**
 * The avatar is written at the crop's own height in source pixels, so it is neither scaled up nor
 * down.
 */
object DynamicAvatarOutputSizePolicy {
    fun toOutputSize(
        source: DisplayNormalizedSourceDimensions,
        cropRect: CropRectRatio,
    ): DynamicAvatarOutputSize {
        val targetHeightPx = ((cropRect.bottom - cropRect.top) * source.heightPx).roundToInt()
        require(targetHeightPx > 0) { "empty crop: $cropRect of $source" }
        return DynamicAvatarOutputSize(targetHeightPx)
    }
}
