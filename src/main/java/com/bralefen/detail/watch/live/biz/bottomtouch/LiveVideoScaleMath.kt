/*
 * Places a scaled, panned rectangle over the unscaled video bounds. The rectangle grows by the
 * scale around the focus and is shifted by the pan. It is then clamped so the scaled content
 * covers the base bounds on every edge. computeRect runs the same calculation for
 * android.graphics.Rect.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

import android.graphics.Rect
import kotlin.math.roundToInt

object LiveVideoScaleMath {
    fun computeBounds(
        baseBounds: LiveVideoScaleBounds,
        scale: Float,
        focusX: Float,
        focusY: Float,
        panX: Float,
        panY: Float
    ): LiveVideoScaleBounds {
        if (baseBounds.isEmpty()) return baseBounds
        val clampedScale = scale.coerceAtLeast(1f)
        // Rounding could make the size a pixel smaller, so it is held at no less than the base
        // size.
        val width = (baseBounds.getWidth() * clampedScale).roundToInt().coerceAtLeast(baseBounds.getWidth())
        val height = (baseBounds.getHeight() * clampedScale).roundToInt().coerceAtLeast(baseBounds.getHeight())
        // Example: base left 0, focus 100, scale 2 and pan 0 give left -100, so the point at x 100
        // stays in place.
        val left = (focusX - (focusX - baseBounds.left) * clampedScale + panX).roundToInt()
        val top = (focusY - (focusY - baseBounds.top) * clampedScale + panY).roundToInt()
        // Example: base 0 to 400 at width 800 lets left range from -400 to 0, so neither edge is
        // left uncovered.
        val minLeft = baseBounds.right - width
        val maxLeft = baseBounds.left
        val minTop = baseBounds.bottom - height
        val maxTop = baseBounds.top
        val clampedLeft = clampToRange(left, minLeft, maxLeft)
        val clampedTop = clampToRange(top, minTop, maxTop)
        return LiveVideoScaleBounds(
            left = clampedLeft,
            top = clampedTop,
            right = clampedLeft + width,
            bottom = clampedTop + height
        )
    }

    // Falls back to max when the range is inverted.
    private fun clampToRange(value: Int, min: Int, max: Int): Int {
        return if (min > max) {
            max
        } else if (value < min) {
            min
        } else if (value > max) {
            max
        } else {
            value
        }
    }

    fun computeRect(
        baseRect: Rect,
        scale: Float,
        focusX: Float,
        focusY: Float,
        panX: Float,
        panY: Float
    ): Rect {
        val bounds = computeBounds(
            baseBounds = LiveVideoScaleBounds(
                left = baseRect.left,
                top = baseRect.top,
                right = baseRect.right,
                bottom = baseRect.bottom
            ),
            scale = scale,
            focusX = focusX,
            focusY = focusY,
            panX = panX,
            panY = panY
        )
        return Rect(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }
}
