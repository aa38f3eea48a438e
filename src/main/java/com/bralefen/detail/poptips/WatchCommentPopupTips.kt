/*
 * Black comment tip whose text comes from a string resource, not from the caller. It is positioned
 * 8dp left of the anchor's centre and 5dp above its top. After showing, it adds a tip count with
 * the parameter from WatchRoomPopupManager and then calls onShown. canShow is inherited without an
 * extra text check.
 */
package com.bralefen.detail.poptips

import android.view.Gravity
import android.view.View
import com.bralefen.R
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils

class WatchCommentPopupTips(view: View) : BlackPopupTips(view) {

    override fun showTips() {
        val popupWindow = this.popupWindow
        if (popupWindow != null) {
            textView?.text = StringUtils.getString(R.string.X8)
            indicatorLayout?.setIndicatorDirection(3)
            indicatorLayout?.setIndicatorAlign(0)
            indicatorLayout?.setIndicatorOffset(DisplayUtils.dip2px(8f))
            indicatorLayout?.applyIndicator()
            indicatorLayout?.measure(0, 0)
            val loc = IntArray(2)
            view?.getLocationOnScreen(loc);
            val x = (loc.getOrNull(0) ?: 0) + (view?.width ?: 0) / 2 - DisplayUtils.dip2px(8f)
            val y = (loc.getOrNull(1) ?: 0) - (indicatorLayout?.measuredHeight ?: 0) - DisplayUtils.dip2px(5f)
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
            // The count is added only on the branch where the window exists and showAtLocation has
            // been called.
            addTipCount(WatchRoomPopupManager.commentTipsParam())
            onShown()
        }
    }
}
