/*
 * Computes the area around a seat node where the wave canvas may draw, clipped to the window.
 */
package com.bralefen.dylayout

import android.graphics.Rect
import kotlin.math.ceil
import kotlin.math.min

object AudioWaveCanvasViewport {
    fun computeBounds(
        node: Rect,
        avatar: Rect,
        density: Float,
        windowInSeat: Rect,
    ): Rect? {
        if (node.isEmpty || avatar.isEmpty || windowInSeat.isEmpty || !density.isFinite() || density <= 0f) return null
        // Each side grows by the avatar's shorter side plus 128 density-scaled units, so 100 at
        // density 2 gives 356 px; the result is null if it misses the window.
        val diameter = min(avatar.width(), avatar.height()).toFloat() + 128f * density
        val customOverflow = ceil(diameter.toDouble()).toInt()
        return Rect(node).apply {
            inset(-customOverflow, -customOverflow)
            if (!intersect(windowInSeat)) return null
        }
    }
}
