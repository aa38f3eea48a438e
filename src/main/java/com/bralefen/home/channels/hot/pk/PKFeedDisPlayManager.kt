/*
 * Halves screen width after subtracting a 22.5dp margin, giving one column's width.
 */
package com.bralefen.home.channels.hot.pk

import com.bralefen.utils.DisplayUtils

/**
 * PK 的feed流 显示相关的
 *
 */
object PKFeedDisPlayManager {
    fun getItemWidth(): Int {
        return (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(22.5f)) / 2
    }
}
