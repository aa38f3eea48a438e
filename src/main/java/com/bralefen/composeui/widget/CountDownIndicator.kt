/*
 * Draws a row of page dots with a pill for current, and reshapes the dots while a swipe is under
 * way. On each composition createDotSizes turns current and the signed fraction into one width per
 * dot. The row draws the current index as an overlayHeavy pill, a width equal to radius as a white
 * circle, and any other width as a white pill, all radius tall.
 */
package com.bralefen.composeui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bralefen.composeui.overlayHeavy
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast

/**
 * activeScale times progressWidth is the width of the white fill inside the current pill; fraction
 * is the signed swipe offset, positive toward index current + 1.
 */
@Composable
fun CountDownIndicator(
    modifier: Modifier = Modifier,
    current: Int,
    total: Int,
    activeScale: Float,
    fraction: Float = 0f,
    radius: Dp = 5.dp,
    progressWidth: Dp = 15.dp,
    spacing: Dp = 5.dp,
) {
    val dotSizes = createDotSizes(
        total = total,
        current = current,
        fraction = fraction,
        radius = radius,
        activeWidth = progressWidth
    )
    // Corners of half the height make both ends of each pill fully round; the shape is rebuilt
    // only when radius changes.
    val shape = remember(radius) {
        RoundedCornerShape(radius / 2)
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        repeat(total) { index ->
            if (index == current) {
                Box(
                    modifier = Modifier
                        .width(dotSizes[index])
                        .height(radius)
                        .background(overlayHeavy, shape),
                    contentAlignment = Alignment.Center
                ) {
                    // The fill shows only at exactly zero, while createDotSizes treats up to 0.01
                    // as rest, so a tiny drag hides the fill but keeps the resting widths.
                    if (fraction == 0f) {
                        Box(
                            modifier = Modifier
                                .width(progressWidth * activeScale)
                                .fillMaxHeight()
                                .background(Color.White, shape)
                        )
                    }
                }
            } else {
                // A width equal to radius means this dot is neither growing nor above the floor,
                // so it is drawn round.
                if (dotSizes[index] == radius) {
                    Box(
                        modifier = Modifier
                            .size(radius)
                            .clip(CircleShape)
                            .background(Color.White, CircleShape)
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .width(dotSizes[index])
                            .height(radius)
                            .background(Color.White, shape)
                    )
                }
            }
            if (index != total - 1) {
                Spacer(modifier = Modifier.width(spacing))
            }
        }
    }
}

/**
 * Near-zero fraction keeps the resting widths. Otherwise the current dot shrinks from activeWidth and
 * the next dot in the swipe direction grows, both floored at radius. For example, fraction 0.25 with
 * activeWidth 20dp and radius 5dp gives the current dot 15dp and the next 5dp.
 */
private fun createDotSizes(
    total: Int,
    current: Int,
    fraction: Float,
    radius: Dp,
    activeWidth: Dp
): List<Dp> {
    val progress = abs(fraction)
    val isForward = fraction > 0f

    if (progress <= 0.01f) {
        return MutableList(total) { index ->
            if (index == current) activeWidth else radius
        }
    }

    // At either end nextIndex can be -1 or total; then no index matches it and only the current
    // dot shrinks.
    val nextIndex = if (isForward) current + 1 else current - 1

    return MutableList(total) { index ->
        when (index) {
            // Example: fraction -0.6, activeWidth 15dp and radius 5dp give this dot 15 * 0.4 = 6dp
            // and the dot at current - 1 15 * 0.6 = 9dp.
            current -> (activeWidth * (1f - progress)).coerceAtLeast(radius)
            nextIndex -> (activeWidth * progress).coerceAtLeast(radius)
            else -> radius
        }
    }
}
