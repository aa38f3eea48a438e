package com.bralefen.home.channels.hot.pk

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.bralefen.utils.DisplayUtils

/** The left video of a PK row: its outer (left) corners are rounded, its inner side is square. */
class PkLeftVideoViewOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        val radius = DisplayUtils.dip2px(8f)
        outline.setRoundRect(0, 0, view.width + radius, view.height, radius.toFloat())
    }
}

/** The right video of a PK row: its outer (right) corners are rounded, its inner side is square. */
class PkRightVideoViewOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        val radius = DisplayUtils.dip2px(8f)
        outline.setRoundRect(-radius, 0, view.width, view.height, radius.toFloat())
    }
}
