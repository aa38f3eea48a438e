/*
 * Scales one rounded, elevated card holding a cropped remote image by how far its page sits from
 * the pager's center. The signed fractional distance picks one of two linear size segments, each
 * interpolated by the clamped lerp below, and any distance beyond two pages keeps the smallest
 * size.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.composeui.main.list.expansionwall

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bumptech.glide.integration.compose.GlideImage

import kotlin.math.abs

@Composable
fun SeriesPagerItem(
    url: String,
    selected: Boolean,
    offset: Float,
    center: Int = 0,
    page: Int = 0,
    rank: Int = 0,
    total: Int = 0
) {
    // 逻辑：
    // - center: 当前中心页码
    // - page: 当前条目的页码（可循环）
    // - relPos: 当前条目与中心的相对距离（带小数、带符号）
    // - 距中心越近尺寸越大，距离超过 2 时为最小尺寸(52x39)

    // 计算相对于中心的位置并保留符号（left -1,center 0,right +1）
    var relPos = page - (center - offset)
    // The sign is dropped so pages left and right of center get the same size; e.g. center 3,
    // offset 0.25, page 4 gives relPos 1.25, so t is 0.25, height 58 and width 43.5.
    val absPos = abs(relPos)
    // Both segments meet at distance 1 with 60x45 and the second ends at the fallback size, so
    // sizes change continuously as a page slides outward.
    val (higher, width) = when {
        absPos <= 1f -> {
            val t = absPos
            val higher = lerpClamped(70f, 60f, t)
            val width = lerpClamped(52f, 45f, t)
            higher to width
        }

        absPos <= 2f -> {
            val t = absPos - 1f
            val higher = lerpClamped(60f, 52f, t)
            val width = lerpClamped(45f, 39f, t)
            higher to width
        }

        else -> 52f to 39f
    }
    // 卡片外观
    val elevation = CardDefaults.cardElevation(4.dp)
    val shape = RoundedCornerShape(4.dp)
    Card(
        shape = shape,
        elevation = elevation,
        modifier = Modifier
            .width(width.dp)
            .height(higher.dp)
            .fillMaxSize()
    ) {
        GlideImage(
            model = url,
            contentScale = androidx.compose.ui.layout.ContentScale.Crop,
            contentDescription = "",
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * The fraction is clamped to 0..1, so the result always lies between start and stop.
 */
private fun lerpClamped(start: Float, stop: Float, fraction: Float): Float {
    val f = fraction.coerceIn(0f, 1f)
    return start + (stop - start) * f
}
