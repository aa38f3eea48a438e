/*
 * Pink comment tip that shows caller text on a single line above the anchor, raised further by
 * offsetY pixels; the dismiss listener is handed to the base class. showTips runs only once
 * popupWindow exists. It sets the text, prepares and applies the indicator, measures, computes the
 * screen position, shows the popup and calls onShown. canShow also requires non-empty text.
 */
package com.bralefen.detail.poptips

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils

class WatchCommentPinkPopupTips(view: View,
                                private val text: String?,
                                onDismissListener: PopupWindow.OnDismissListener?,
                                private val offsetY: Int) : PinkPopupTips(view, onDismissListener) {

    override fun showTips() {
        val popupWindow = this.popupWindow
        if (popupWindow != null) {
            textView?.text = text
            textView?.maxLines = 1
            Utils.prepareView(indicatorLayout)
            indicatorLayout?.setIndicatorDirection(3)
            indicatorLayout?.setIndicatorAlign(0)
            // The 16dp offset is matched by the 16dp subtracted from x below, so change the two
            // together.
            indicatorLayout?.setIndicatorOffset(DisplayUtils.dip2px(16f))
            indicatorLayout?.applyIndicator()
            indicatorLayout?.measure(0, 0)
            val loc = IntArray(2)
            view?.getLocationOnScreen(loc);
            val x = (loc.getOrNull(0) ?: 0) + (view?.width ?: 0) / 2 - DisplayUtils.dip2px(16f)
            // offsetY is in pixels and lifts the popup; for example top 800, height 60, 5dp as
            // 15px and offsetY 20 give 800 - 60 - 15 - 20 = 705.
            val y = (loc.getOrNull(1) ?: 0) - (indicatorLayout?.measuredHeight ?: 0) - DisplayUtils.dip2px(5f) - offsetY
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
            onShown()
        }
    }

    override fun canShow(): Boolean {
        return super.canShow() && !TextUtils.isEmpty(text)
    }
}
