/*
 * Keeps a view inside its parent after a size change. It clamps the laid-out position plus the
 * translation, then returns the translation that gives the clamped spot.
 */
package com.bralefen.musicplayer.view

import kotlin.jvm.JvmStatic

object MusicWidgetPositionHelper {

    @JvmStatic
    fun clampTranslationAfterSizeChanged(
        left: Int,
        top: Int,
        translationX: Float,
        translationY: Float,
        width: Int,
        height: Int,
        parentWidth: Int,
        parentHeight: Int
    ): Pair<Float, Float> {
        // If any size is not yet measured, the translation is returned unchanged.
        if (width <= 0 || height <= 0 || parentWidth <= 0 || parentHeight <= 0) {
            return translationX to translationY
        }

        // A child larger than its parent gets a maximum of 0, which pins it to the top or left
        // edge.
        val maxX = (parentWidth - width).coerceAtLeast(0).toFloat()
        val maxY = (parentHeight - height).coerceAtLeast(0).toFloat()
        val clampedX = (left + translationX).coerceIn(0f, maxX)
        val clampedY = (top + translationY).coerceIn(0f, maxY)
        // Example: left 100, translationX 500, parent width 400 and width 100 give maxX 300, so
        // 600 is clamped to 300 and the result is 200.
        return (clampedX - left) to (clampedY - top)
    }
}
