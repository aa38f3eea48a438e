/*
 * Holds a rectangle in integer coordinates and works out where to put a square so that it sits
 * centered inside it.
 */
package com.bralefen.detail.watch.live.guide

data class LiveFeatureGuideArea(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
) {
    fun isNonEmpty(): Boolean = right > left && bottom > top

    /**
     * A square larger than the area gets an offset before the area's edge, for example left 0,
     * right 100 and size 120 give left -10.
     */
    fun centerPlacement(sizePx: Int): LiveFeatureGuidePlacement {
        return LiveFeatureGuidePlacement(
            left = left + (right - left - sizePx) / 2,
            top = top + (bottom - top - sizePx) / 2
        )
    }
}
