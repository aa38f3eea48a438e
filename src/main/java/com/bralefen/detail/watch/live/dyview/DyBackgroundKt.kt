/*
 * Supplies the shared default gradient and turns an RN layout background description into a
 * background placed by a pixel rect.
 */
@file:JvmName("DyBackgroundKt")

package com.bralefen.detail.watch.live.dyview

import android.graphics.Rect
import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo
import com.bralefen.utils.DisplayUtils

/**
 * 获取默认渐变
 */
fun getDefaultBackground() = DEFAULT_BACKGROUND

private val DEFAULT_BACKGROUND = DyBackground.GradientBackground(
    DyBackground.GradientBackground.getDefaultColors(),
    DyBackground.GradientBackground.getDefaultPoints()
)

/**
 * 获取Rn Layout的背景图
 */
fun LiveLayoutLiveInfo.LayoutBgInfo?.toBackground(offsetX: Int = 0): DyBackground {
    // A null description or an empty url gives NO_BACKGROUND instead of a placed background.
    return if (this == null || url.isEmpty()) {
        DyBackground.NO_BACKGROUND
    } else {
        // offsetX shifts only the horizontal edges, and right and bottom come from converting x +
        // w and y + h as a whole rather than adding a converted width; type "video" sets isVideo.
        DyBackground.RnLayoutBackground(
            url, Rect(
                offsetX + DisplayUtils.dpToPx(x.toFloat()),
                DisplayUtils.dpToPx(y.toFloat()),
                DisplayUtils.dpToPx((x + w).toFloat()) + offsetX,
                DisplayUtils.dpToPx((y + h).toFloat())
            ), type == "video"
        )
    }
}
