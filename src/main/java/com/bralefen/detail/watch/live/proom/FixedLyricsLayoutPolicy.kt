/*
 * Places a lyrics box, described in units relative to spec.baseWidth, onto a concrete viewport and
 * returns either absolute integer bounds with the scale used, or the reason for the first failed
 * check. computeLayout checks in a fixed order: the viewport, the scale, the style sizes, the
 * range of each scaled value, that the size is non-empty, the horizontal fit, then the vertical
 * fit. The private extension helpers each multiply a raw value by scale and reject infinite or NaN
 * results. The object holds no state.
 */
package com.bralefen.detail.watch.live.proom

import com.bralefen.musicplayer.api.MusicFixedLyricsBounds
import com.bralefen.musicplayer.api.MusicFixedLyricsLayoutSpec

internal object FixedLyricsLayoutPolicy {
    fun computeLayout(
        spec: MusicFixedLyricsLayoutSpec,
        viewport: FixedLyricsViewport
    ): FixedLyricsLayoutResult {
        // The viewport is checked first because scale divides effectiveWidth, and an
        // effectiveWidth above rootWidth would make horizontalInset negative.
        if (viewport.rootWidth <= 0 ||
            viewport.rootHeight <= 0 ||
            viewport.effectiveWidth <= 0 ||
            viewport.effectiveWidth > viewport.rootWidth ||
            viewport.topInset < 0
        ) {
            return FixedLyricsLayoutResult.Invalid(FixedLyricsLayoutInvalidReason.INVALID_VIEWPORT)
        }

        // Spec values are given relative to baseWidth; scale maps them onto the effective width.
        val scale = viewport.effectiveWidth.toDouble() / spec.baseWidth
        // A zero baseWidth gives an infinite scale and a negative one gives a negative scale, so
        // both end here.
        if (scale.isInfinite() || scale.isNaN() || scale <= 0.0) {
            return FixedLyricsLayoutResult.Invalid(FixedLyricsLayoutInvalidReason.INVALID_SCALE)
        }
        // Style failures are reported with INVALID_SCALE too; there is no separate reason for
        // them.
        if (!isStyleValid(spec, scale)) {
            return FixedLyricsLayoutResult.Invalid(FixedLyricsLayoutInvalidReason.INVALID_SCALE)
        }

        // The effective area is centered horizontally inside the root.
        val horizontalInset = (viewport.rootWidth - viewport.effectiveWidth) / 2
        // toPixelInt truncates toward zero, so a size of 0.75 after scaling becomes 0; the
        // emptiness check below catches that.
        val scaledX = spec.x.toPixelInt(scale)
        val scaledY = spec.y.toPixelInt(scale)
        val scaledWidth = spec.width.toPixelInt(scale)
        val scaledHeight = spec.height.toPixelInt(scale)
        if (scaledX == null || scaledY == null || scaledWidth == null || scaledHeight == null) {
            return FixedLyricsLayoutResult.Invalid(
                FixedLyricsLayoutInvalidReason.VALUE_OUT_OF_RANGE
            )
        }
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            return FixedLyricsLayoutResult.Invalid(
                FixedLyricsLayoutInvalidReason.EMPTY_AFTER_TRUNCATION
            )
        }

        // Long arithmetic keeps the sum of two large Ints from wrapping before the bounds checks
        // run.
        val absoluteLeft = scaledX.toLong() + horizontalInset.toLong()
        // With layoutToTop, y is measured from the root's top edge; otherwise it is measured from
        // below topInset.
        val absoluteTop = scaledY.toLong() +
            if (spec.layoutToTop) 0L else viewport.topInset.toLong()
        val absoluteRight = absoluteLeft + scaledWidth.toLong()
        val absoluteBottom = absoluteTop + scaledHeight.toLong()
        val viewportRight = horizontalInset.toLong() + viewport.effectiveWidth.toLong()
        // The box must stay in the range from inset to inset plus effectiveWidth; with inset 40
        // and width 1000 that range is 40..1040, so any negative x fails.
        if (absoluteLeft < horizontalInset.toLong() || absoluteRight > viewportRight) {
            return FixedLyricsLayoutResult.Invalid(
                FixedLyricsLayoutInvalidReason.OUTSIDE_HORIZONTAL_VIEWPORT
            )
        }
        // The vertical limit is the full rootHeight, not reduced by topInset.
        if (absoluteTop < 0L || absoluteBottom > viewport.rootHeight.toLong()) {
            return FixedLyricsLayoutResult.Invalid(
                FixedLyricsLayoutInvalidReason.OUTSIDE_ROOT_HEIGHT
            )
        }

        // After the checks, left lies within 0..rootWidth and top within 0..rootHeight, so toInt
        // keeps their values.
        return FixedLyricsLayoutResult.Valid(
            bounds = MusicFixedLyricsBounds(
                left = absoluteLeft.toInt(),
                top = absoluteTop.toInt(),
                width = scaledWidth,
                height = scaledHeight
            ),
            scale = scale
        )
    }

    /**
     * When style.title is null, the titleLayout and lyricLayout values are returned as valid
     * without being examined.
     */
    private fun isStyleValid(
        spec: MusicFixedLyricsLayoutSpec,
        scale: Double
    ): Boolean {
        val style = spec.style
        if (!style.currentFontSize.isPositiveFontSize(scale) ||
            !style.completed.fontSize.isPositiveFontSize(scale) ||
            !style.waiting.fontSize.isPositiveFontSize(scale)
        ) {
            return false
        }

        val title = style.title ?: return true
        if (!title.fontSize.isPositiveFontSize(scale)) return false

        val titleLayout = style.titleLayout
        val lyricLayout = style.lyricLayout
        return titleLayout.horizontalPadding.isValidPixelValue(scale) &&
            titleLayout.topPadding.isValidPixelValue(scale) &&
            titleLayout.bottomPadding.isValidPixelValue(scale) &&
            titleLayout.lineHeight.isPositiveLineHeight(scale) &&
            lyricLayout.horizontalPadding.isValidPixelValue(scale) &&
            lyricLayout.topPadding.isValidPixelValue(scale) &&
            lyricLayout.bottomPadding.isValidPixelValue(scale) &&
            lyricLayout.lineHeight.isPositiveLineHeight(scale) &&
            lyricLayout.lineSpacing.isOptionalPixelValue(scale)
    }

    /**
     * Zero is accepted; negative values and values above Int.MAX_VALUE after scaling are rejected.
     */
    private fun Double.isValidPixelValue(scale: Double): Boolean {
        val scaledValue = this * scale
        return !scaledValue.isInfinite() &&
            !scaledValue.isNaN() &&
            scaledValue >= 0.0 &&
            scaledValue <= Int.MAX_VALUE.toDouble()
    }

    private fun Double?.isOptionalPixelValue(scale: Double): Boolean {
        return this == null || this.isValidPixelValue(scale)
    }

    /**
     * A null value passes; otherwise the truncated scaled value must be at least 1, so 0.8 at
     * scale 1.0 fails.
     */
    private fun Double?.isPositiveLineHeight(scale: Double): Boolean {
        if (this == null) return true
        return this.isValidPixelValue(scale) && (this * scale).toInt() > 0
    }

    /**
     * The value is also checked as a Float: a large Double becomes infinite there, and a tiny
     * positive one can round to 0f and fail.
     */
    private fun Double.isPositiveFontSize(scale: Double): Boolean {
        val rawValue = this * scale
        val floatValue = rawValue.toFloat()
        return !rawValue.isInfinite() &&
            !rawValue.isNaN() &&
            !floatValue.isInfinite() &&
            !floatValue.isNaN() &&
            floatValue > 0f
    }

    /**
     * Out-of-range values return null rather than being clamped, and in-range values truncate
     * toward zero, so -0.5 gives 0.
     */
    private fun Double.toPixelInt(scale: Double): Int? {
        val scaledValue = this * scale
        if (scaledValue.isInfinite() ||
            scaledValue.isNaN() ||
            scaledValue < Int.MIN_VALUE.toDouble() ||
            scaledValue > Int.MAX_VALUE.toDouble()
        ) {
            return null
        }
        return scaledValue.toInt()
    }
}
