/*
 * Holds grid spacing settings, rejecting a non-positive spanCount or negative spacing, and
 * computes an item's pixel width from the content width.
 */
package com.bralefen.composeui.main.list

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast

data class PartyFeaturedGridLayout(
    val spanCount: Int = 2,
    val sideInset: Dp = 10.dp,
    val halfGap: Dp = 2.5.dp,
) {
    init {
        require(spanCount > 0)
        require(sideInset >= 0.dp && halfGap >= 0.dp)
    }
}

fun calculateItemWidthPx(
    contentWidthPx: Int,
    sideInsetPx: Int,
    halfGapPx: Int,
): Int {
    val gridMaxWidthPx = contentWidthPx + sideInsetPx * 2
    // For example, 700, 20 and 5 give 740 / 2 − 20 − 5 = 345, and negative results clamp to 0.
    return (gridMaxWidthPx / 2 - sideInsetPx - halfGapPx).coerceAtLeast(0)
}
