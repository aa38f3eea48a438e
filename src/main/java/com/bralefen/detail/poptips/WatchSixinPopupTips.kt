/*
 * Private-message tip that reads the text stored under the "message" preference key and shows it
 * in the pink popup, centred above the anchor. After showing, it writes the current day under a
 * key built from the current user id. There is no canShow override, so only the base class check
 * applies before showing.
 */
package com.bralefen.detail.poptips

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.utils.Utils

/**
查看 私信消息 的弹窗控制
 */
class WatchSixinPopupTips(view: View, onDismissListener: PopupWindow.OnDismissListener) : PinkPopupTips(view, onDismissListener) {

    override fun showTips() {
        val popupWindow = this.popupWindow
        if (popupWindow != null) {
            // The stored string is used as-is as the popup text.
            val noreadCount = PreferenceManager.getString("message")
            TextUtils.isEmpty(noreadCount)
            textView?.text = noreadCount
            Utils.prepareView(indicatorLayout)
            indicatorLayout?.setIndicatorDirection(3)
            indicatorLayout?.setIndicatorAlign(4)
            indicatorLayout?.applyIndicator()
            indicatorLayout?.measure(0, 0)
            val loc = IntArray(2)
            view?.getLocationOnScreen(loc)
            // The anchor's centre minus half the measured popup width, so both views must be
            // non-null here.
            val x = (loc.getOrNull(0) ?: 0) + view!!.width / 2 - indicatorLayout!!.measuredWidth / 2
            val y = (loc.getOrNull(1) ?: 0) - indicatorLayout!!.measuredHeight - DisplayUtils.dip2px(5f)
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
            // Formats the device clock's current time as year-month-day, so two shows on the same
            // day store the same value.
            val date = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd")
            // The key carries the user id, so each account keeps its own last-shown day; it is
            // written only after the popup has been shown.
            PreferenceManagerLite.setString("message_pop_show_time_" + UserUtilsLite.getUserId(), date)
        }
    }
}
