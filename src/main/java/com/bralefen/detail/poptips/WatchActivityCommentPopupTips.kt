/*
 * Shows the caller's activity-comment text in the black popup, placed above the anchor view.
 * canShow adds a non-empty-text check to the base check. showTips does nothing while popupWindow
 * is null; otherwise it configures and measures the indicator, shows the popup, then calls
 * onShown.
 */
package com.bralefen.detail.poptips

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.bralefen.utils.DisplayUtils

/**
活动评论 的弹窗控制
 */
class WatchActivityCommentPopupTips(view: View, private val text: String?) : BlackPopupTips(view) {

    override fun showTips() {
        val popupWindow = this.popupWindow
        if (popupWindow != null) {
            textView?.text = text
            indicatorLayout?.setIndicatorDirection(3)
            indicatorLayout?.setIndicatorAlign(0)
            indicatorLayout?.setIndicatorOffset(DisplayUtils.dip2px(8f))
            indicatorLayout?.applyIndicator()
            // measure(0, 0) passes unspecified specs, so measuredHeight below is the popup's
            // natural height.
            indicatorLayout?.measure(0, 0)
            val loc = IntArray(2)
            view?.getLocationOnScreen(loc);
            // Starts 8dp left of the anchor's horizontal centre, the same 8dp as the indicator
            // offset; for example left 100 and width 60 give 130 minus 8dp.
            val x = (loc.getOrNull(0) ?: 0) + (view?.width ?: 0) / 2 - DisplayUtils.dip2px(8f)
            // Puts the popup's bottom 5dp above the anchor's top edge.
            val y = (loc.getOrNull(1) ?: 0) - (indicatorLayout?.measuredHeight ?: 0) - DisplayUtils.dip2px(5f)
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
            onShown()
        }
    }

    override fun canShow(): Boolean {
        return super.canShow() && !TextUtils.isEmpty(text)
    }
}
