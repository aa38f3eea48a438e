/*
 * Fits a video behind a square crop frame and works out where it may sit. map validates the sizes,
 * scales the video so it covers the frame, centers it when no offset is requested, clamps the
 * offset to whole-pixel bounds from computeOffsetBounds, and converts the frame into fractions of
 * the displayed video with toCropRectRatio. Bad input yields Invalid instead of throwing.
 */
package com.bralefen.dynamicavatar.editor.preview

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.round

internal object CropMapping {
    fun map(
        previewWidthPx: Int,
        previewHeightPx: Int,
        videoWidthPx: Int,
        videoHeightPx: Int,
        cropFrame: CropFrameState,
        requestedOffsetXPx: Float?,
        requestedOffsetYPx: Float?,
    ): CropMappingResult {
        if (!isValidInput(previewWidthPx, previewHeightPx, videoWidthPx, videoHeightPx, cropFrame)) {
            return CropMappingResult.Invalid(CropMappingFailureReason.InvalidInput)
        }
        // The larger ratio makes the video cover the frame on both axes; 1920x1080 with a 540
        // frame gives max(0.28125, 0.5) = 0.5, so 960x540.
        val scale = max(cropFrame.sizePx / videoWidthPx, cropFrame.sizePx / videoHeightPx)
        val videoDisplayWidthPx = ceilWithTolerance(videoWidthPx * scale)
        val videoDisplayHeightPx = ceilWithTolerance(videoHeightPx * scale)
        // Catches sizes that rounding left short and non-finite sizes, which ceilWithTolerance has
        // turned into 0.
        if (videoDisplayWidthPx < cropFrame.sizePx || videoDisplayHeightPx < cropFrame.sizePx) {
            return CropMappingResult.Invalid(CropMappingFailureReason.InvalidInput)
        }
        // Without a requested offset the video is centered on the crop frame.
        val offsetXPx = requestedOffsetXPx ?: (cropFrame.leftPx + (cropFrame.sizePx - videoDisplayWidthPx) / 2f)
        val offsetYPx = requestedOffsetYPx ?: (cropFrame.topPx + (cropFrame.sizePx - videoDisplayHeightPx) / 2f)
        // For frame left 100, size 540 and width 960, the centered X offset is 100 + (540 - 960) /
        // 2 = -110, inside the bounds -320..100.
        val offsetBounds = computeOffsetBounds(cropFrame, videoDisplayWidthPx, videoDisplayHeightPx)
        val viewport = CropViewportState(
            previewWidthPx = previewWidthPx,
            previewHeightPx = previewHeightPx,
            videoDisplayWidthPx = videoDisplayWidthPx,
            videoDisplayHeightPx = videoDisplayHeightPx,
            offsetXPx = clampOffset(
                offset = offsetXPx,
                min = offsetBounds.minOffsetXPx,
                max = offsetBounds.maxOffsetXPx,
            ),
            offsetYPx = clampOffset(
                offset = offsetYPx,
                min = offsetBounds.minOffsetYPx,
                max = offsetBounds.maxOffsetYPx,
            ),
        )
        return CropMappingResult.Valid(
            CropMappingState(
                viewport = viewport,
                offsetBounds = offsetBounds,
                cropRectRatio = toCropRectRatio(cropFrame, viewport),
            ),
        )
    }

    /**
     * The video's left edge may sit between rightPx - width and leftPx. ceil and floor round
     * inward, so whole-pixel offsets stay inside; when no whole pixel fits, min drops to max.
     * Example: frame 100..640, width 960 gives -320..100.
     */
    fun computeOffsetBounds(
        cropFrame: CropFrameState,
        videoDisplayWidthPx: Float,
        videoDisplayHeightPx: Float,
    ): CropOffsetBounds = CropOffsetBounds(
        minOffsetXPx = minOf(ceil(cropFrame.rightPx - videoDisplayWidthPx), floor(cropFrame.leftPx)),
        maxOffsetXPx = floor(cropFrame.leftPx),
        minOffsetYPx = minOf(ceil(cropFrame.bottomPx - videoDisplayHeightPx), floor(cropFrame.topPx)),
        maxOffsetYPx = floor(cropFrame.topPx),
    )

    /**
     * Gives the fractions of the displayed video covered by the frame; with offset -110 and width
     * 960, left is (100 + 110) / 960 = 0.21875 and right (640 + 110) / 960 = 0.78125.
     */
    fun toCropRectRatio(
        cropFrame: CropFrameState,
        viewport: CropViewportState,
    ): CropRectRatio = CropRectRatio(
        left = clampUnit((cropFrame.leftPx - viewport.offsetXPx) / viewport.videoDisplayWidthPx),
        top = clampUnit((cropFrame.topPx - viewport.offsetYPx) / viewport.videoDisplayHeightPx),
        right = clampUnit((cropFrame.rightPx - viewport.offsetXPx) / viewport.videoDisplayWidthPx),
        bottom = clampUnit((cropFrame.bottomPx - viewport.offsetYPx) / viewport.videoDisplayHeightPx),
    )

    private fun isValidInput(
        previewWidthPx: Int,
        previewHeightPx: Int,
        videoWidthPx: Int,
        videoHeightPx: Int,
        cropFrame: CropFrameState,
    ): Boolean = previewWidthPx > 0 &&
        previewHeightPx > 0 &&
        videoWidthPx > 0 &&
        videoHeightPx > 0 &&
        cropFrame.isWithinPreview(previewWidthPx, previewHeightPx)

    /**
     * Subtracting the tolerance keeps float noise from adding a pixel: 540.0004 becomes 540, not
     * 541.
     */
    private fun ceilWithTolerance(value: Float): Float =
        if (value.isInfinite() || value.isNaN()) 0f else ceil(value - FLOAT_TOLERANCE)

    /**
     * Rounds to a whole pixel before clamping; coerceIn needs min <= max, which
     * computeOffsetBounds ensures, and non-finite offsets fall to the lower bound.
     */
    private fun clampOffset(offset: Float, min: Float, max: Float): Float =
        if (offset.isInfinite() || offset.isNaN()) min.coerceAtMost(max) else round(offset).coerceIn(min, max)

    /**
     * Non-finite ratios become 0, and all others are held to 0..1.
     */
    private fun clampUnit(value: Float): Float =
        if (value.isInfinite() || value.isNaN()) 0f else value.coerceIn(0f, 1f)

    private const val FLOAT_TOLERANCE = 0.001f
}
