/*
 * Tip above the more button whose text depends on a numeric type. It is right-aligned to the
 * anchor and kept 10dp inside the screen's right edge. Showing it clears the stored show-more flag
 * and increments a daily counter for that type.
 */
package com.bralefen.detail.poptips

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.bralefen.R
import com.bralefen.manager.PreferenceManager
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.Utils
import com.bralefen.utils.toPx

class WatchMorePopupTips(
    view: View,
    private val type: Int,
    private val isProom: Boolean,
    onDismissListener: PopupWindow.OnDismissListener
) : PinkPopupTips(view, onDismissListener) {

    /**
     * Returns the default string unless the type is 200101 or 200103. Those two read stored text
     * and fall back to a built-in string when it is empty.
     */
    private fun getTipText(type: Int): String? {
        var tips: String? = StringUtils.getString(R.string.watch_more_default_tips)
        when (type) {
            200101 -> {
                tips = PreferenceManager.getMoreTips("message")
                if (TextUtils.isEmpty(tips)) {
                    tips = "有新消息啦"
                }
            }
            200103 -> {
                tips = PreferenceManager.getMoreTips("knight")
                if (TextUtils.isEmpty(tips)) {
                    tips = "点击领取骑士团降临卡吧"
                }
            }
        }
        return tips
    }

    override fun showTips() {
        "WatchMorePopupTips showTipsExtra() getTips: ${getTipText(type)}"
        // The indicator offset for isProom is applied even when there is no window and the method
        // returns next.
        if (isProom) {
            indicatorLayout?.setIndicatorOffset(DisplayUtils.dip2px(75f))
            indicatorLayout?.applyIndicator()
        }
        val popupWindow = popupWindow ?: return
        // The flag is cleared before anything is drawn, once a window exists.
        PreferenceManager.setShowMoreTips(false)
        textView?.text = getTipText(type)
        Utils.prepareView(indicatorLayout)
        indicatorLayout?.setIndicatorDirection(3)
        indicatorLayout?.setIndicatorAlign(2)
        indicatorLayout?.applyIndicator()
        indicatorLayout?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val mLoc = IntArray(2)
        val location = mLoc
        view?.getLocationOnScreen(location)
        // Aligns the bubble's right edge 5dp left of the anchor's right edge. For example, an
        // anchor at 900 that is 100 wide, with a 300-wide bubble and 5dp equal to 15px, gives
        // 900-300+100-15=685.
        var xoff = location[0] - indicatorLayout!!.measuredWidth + (view?.width ?: 0) -  5f.toPx().toInt()
        // With a 1000px screen, 300+685+30 exceeds 1000, so xoff becomes 1000-30-300=670, leaving
        // a 10dp margin.
        if (indicatorLayout!!.measuredWidth +  xoff + 10f.toPx().toInt() > DisplayUtils.getScreenWidth()) {
            xoff = DisplayUtils.getScreenWidth() - 10f.toPx().toInt() - indicatorLayout!!.measuredWidth
        }
        val yoff = -indicatorLayout!!.measuredHeight - DisplayUtils.dip2px(5f)
        popupWindow.showAtLocation(
            view,
            Gravity.NO_GRAVITY,
            xoff,
            location[1] + yoff
        )
        // The key is the prefix plus the type, for example the prefix followed by 200101, counted
        // per day.
        this.addTipCount(WatchRoomPopupManager.getMoreTypeKeyPrefix() + type, true)
    }

    fun getType() = type
}
