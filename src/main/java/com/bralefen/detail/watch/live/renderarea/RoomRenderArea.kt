/*
 * Render area for a room window, built from an orientation flag and a window size. Equality and
 * hashing use only these two values, so a StateFlow treats a matching new instance as no change.
 * The full-window rect and its center-cropped form are built lazily, and isClipped compares the
 * crop with the window.
 */
package com.bralefen.detail.watch.live.renderarea

import android.graphics.Rect
import android.util.Size
import com.bralefen.detail.watch.live.dy.centerCropRect
import com.bralefen.utils.DisplayUtils

class RoomRenderArea(
    val isLandscape: Boolean,
    val windowSize: Size,
) : RenderArea() {

    /**
     * Lazy, so each Rect is built on first access and then reused for the life of the instance.
     */
    val screenRect by lazy { createScreenRect() }
    val adjustedRect by lazy { createAdjustedRect() }

    /**
     * Taken from the window's width and height through DisplayUtils, apart from isLandscape.
     */
    val isPortrait get() = DisplayUtils.isPortrait(windowSize.width, windowSize.height)
    /**
     * For example, a 1080x1920 crop inside a 1080x2400 window is clipped because the crop is
     * shorter.
     */
    val isClipped get() = adjustedRect.width() < windowSize.width || adjustedRect.height() < windowSize.height

    /**
     * The lazy rects play no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoomRenderArea) return false

        if (isLandscape != other.isLandscape) return false
        if (windowSize != other.windowSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isLandscape.hashCode()
        result = 31 * result + windowSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "RoomRenderArea(isLandscape=$isLandscape, windowSize=$windowSize)"
    }

    /**
     * Starts from the same full-window bounds as screenRect before cropping.
     */
    private fun createAdjustedRect() = centerCropRect(Rect(0, 0, windowSize.width, windowSize.height))

    private fun createScreenRect() = Rect(0, 0, windowSize.width, windowSize.height)
}
