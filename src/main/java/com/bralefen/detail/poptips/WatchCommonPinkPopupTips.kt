/*
 * Generic pink tip with caller text that defaults to an empty string, which canShow then rejects.
 * It centres the popup horizontally on the anchor using its measured width and places it 5dp above
 * the anchor. After showing, it calls neither onShown nor a tip counter.
 */
package com.bralefen.detail.poptips

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils

class WatchCommonPinkPopupTips(
        view: View,
        private val text: String? = "",
        onDismissListener: PopupWindow.OnDismissListener? = null) : PinkPopupTips(view, onDismissListener) {

    override fun showTips() {
        val popupWindow = this.popupWindow
        if (popupWindow != null) {
            textView?.text = text
            // Set before measure, so the measured size reflects a single line of text.
            textView?.maxLines = 1
            Utils.prepareView(indicatorLayout)
            indicatorLayout?.setIndicatorDirection(3)
            indicatorLayout?.setIndicatorAlign(4)
            indicatorLayout?.applyIndicator()
            // Must follow the text update and applyIndicator, so that measuredWidth and
            // measuredHeight used below are current.
            indicatorLayout?.measure(0, 0)
            val loc = IntArray(2)
            view?.getLocationOnScreen(loc)
            // Centres the popup on the anchor, e.g. 200 + 80/2 - 120/2 = 180; throws if view
            // or indicatorLayout is null.
            val x = (loc.getOrNull(0) ?: 0) + view!!.width / 2 - indicatorLayout!!.measuredWidth / 2
            // Bottom edge sits 5dp above the anchor's top, for example top 800, height 60 and 5dp
            // as 15px give 725.
            val y = (loc.getOrNull(1) ?: 0) - indicatorLayout!!.measuredHeight - DisplayUtils.dip2px(5f)
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
        }
    }

    override fun canShow(): Boolean {
        return super.canShow() && !TextUtils.isEmpty(text)
    }
}
