/*
 * Shows the fast gift's bubble text centred above the anchor, and only when that text is
 * non-empty. Each showing increments a counter keyed by the gift id, which has no daily reset.
 */
package com.bralefen.detail.poptips

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils

class WatchActivityFlagPopupTips(
    view: View,
    private val fastGift: FastGift,
    onDismissListener: PopupWindow.OnDismissListener?
) : PinkPopupTips(view, onDismissListener) {

    override fun isViewShown(): Boolean {
        // canShow relies on this check, so the queue skips this tip while the gift has no bubble
        // text.
        return super.isViewShown() && !TextUtils.isEmpty(fastGift.bubbleText)
    }

    override fun showTips() {
        // Without a window, nothing is shown and no count is recorded.
        val popupWindow = popupWindow ?: return
        textView?.text = fastGift.bubbleText
        textView?.maxLines = 1
        Utils.prepareView(indicatorLayout)
        indicatorLayout?.setIndicatorDirection(3)
        indicatorLayout?.setIndicatorAlign(4)
        indicatorLayout?.applyIndicator()
        // Measuring first makes measuredWidth and measuredHeight valid for the offsets below.
        indicatorLayout?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val mLoc = IntArray(2)
        val location = mLoc
        view?.getLocationOnScreen(location)
        // For example, a bubble 60px high with 5dp equal to 15px gives -75, so the bubble's bottom
        // sits 5dp above the anchor's top.
        val yoff = -indicatorLayout!!.measuredHeight - DisplayUtils.dip2px(5f)
        // The x value centres the bubble on the anchor: an anchor at 100 that is 80 wide, with a
        // 200-wide bubble, gives 100+40-100=40.
        popupWindow.showAtLocation(
            view,
            Gravity.NO_GRAVITY,
            location[0] + view!!.width / 2 - indicatorLayout!!.measuredWidth / 2,
            location[1] + yoff
        )
        this.addTipCount(WatchRoomPopupManager.getActivityFlagKeyPrefix() + fastGift.id)
    }
}
