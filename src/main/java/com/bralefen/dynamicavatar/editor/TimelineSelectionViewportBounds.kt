/*
 * Holds left and right pixel edges with a width that never goes negative.
 */
package com.bralefen.dynamicavatar.editor

import kotlin.ranges.coerceAtLeast

internal data class TimelineSelectionViewportBounds(
    val leftPx: Float,
    val rightPx: Float
) {
    /**
     * For example, left 50 and right 30 give width 0, not -20.
     */
    val widthPx: Float = (rightPx - leftPx).coerceAtLeast(0f)
}
