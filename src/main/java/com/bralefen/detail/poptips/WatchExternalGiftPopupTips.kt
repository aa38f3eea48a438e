/*
 * Shows a fixed single-line text centred over the anchor and 5dp above it. It passes no dismiss
 * listener and records no show count.
 */
package com.bralefen.detail.poptips

import android.view.Gravity
import android.view.View
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils

class WatchExternalGiftPopupTips(
    view: View,
    private val text: String
) : PinkPopupTips(view) {

    override fun showTips() {
        val popupWindow = popupWindow ?: return
        textView?.text = text
        textView?.maxLines = 1
        Utils.prepareView(indicatorLayout)
        indicatorLayout?.setIndicatorDirection(3)
        indicatorLayout?.setIndicatorAlign(4)
        indicatorLayout?.applyIndicator()
        indicatorLayout?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val mLoc = IntArray(2)
        val location = mLoc
        view?.getLocationOnScreen(location)
        // Gap in dp between the bubble's bottom and the anchor's top.
        val xOffBralefen = 5f
        popupWindow.showAtLocation(
            view,
            Gravity.NO_GRAVITY,
            location[0] + view!!.width / 2 - indicatorLayout!!.measuredWidth / 2,
            location[1] - indicatorLayout!!.measuredHeight - DisplayUtils.dip2px(xOffBralefen)
        )
    }
}
