/*
 * Shows a short text tip in a non-focusable PopupWindow above an anchor view, centred on it
 * horizontally, and hides it after a given number of seconds. The inflated IndicatorLayout and the
 * popup are created once and reused on each show. The context is held weakly, so once it is
 * collected initPopup and show do nothing. Each show restarts the single hide timer.
 */
package com.bralefen.main.newtitlesign

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.bralefen.R
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils
import com.bralefen.view.IndicatorLayout

import java.lang.ref.WeakReference

/**
 * 标题签弹出的悬浮类
 */
class NewTitleSignTipView(
        context: Context,

) {
    private var popupWindow: PopupWindow? = null
    private var indicatorLayout: IndicatorLayout? = null
    private var tipText: TextView? = null
    /**
     * Weak, so this object does not keep the context reachable.
     */
    private var contextRef: WeakReference<Context>? = null
    /** Holds the hide timer, so the next show drops it whatever window the tip was in. */
    private val handler = Handler(Looper.getMainLooper())

    init {
        contextRef = WeakReference(context)
    }

    fun dismiss() {
        // Only a showing popup is dismissed, and any exception from dismiss is caught.
        if (popupWindow?.isShowing == true) {
            try {
                popupWindow?.dismiss()
            } catch (e: Exception) {
                e.message
            }
        }
    }

    fun initPopup() {
        val context: Context = contextRef?.get() ?: return
        if (indicatorLayout == null) {
            indicatorLayout = LayoutInflater.from(context).inflate(R.layout.view_title_sign_tip, null, false)
                    as IndicatorLayout
        }
        // tipText is looked up only when the popup is built, so it always belongs to the reused
        // layout.
        if (popupWindow == null) {
            tipText = indicatorLayout?.findViewById<View>(R.id.tv_tip) as TextView
            popupWindow = PopupWindow(indicatorLayout,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, false)
            popupWindow!!.setBackgroundDrawable(BitmapDrawable())
            popupWindow!!.isOutsideTouchable = false
            popupWindow!!.update()
        }
    }

    fun show(anchorView: View?, tip: String?, showTime: Int) {
        if (anchorView == null) return
        initPopup()
        if (popupWindow == null || indicatorLayout == null) return
        tipText?.text = tip
        // A view can have one parent only, so the layout is detached from any earlier window
        // before it is shown again.
        Utils.removeFromParent(indicatorLayout)
        indicatorLayout?.setIndicatorDirection(3)
        indicatorLayout?.setIndicatorAlign(4)
        indicatorLayout?.applyIndicator()
        // Zero specs are UNSPECIFIED, so this yields the tip's natural size, which the offset
        // below needs before the popup is on screen.
        indicatorLayout?.measure(0, 0)
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        try {
            // Example: anchor at x=100 with width 200 and a tip 80 wide gives x = 100 + 100 - 40 =
            // 160; y is the anchor top minus the tip height minus a 5-unit dip2px gap.
            popupWindow?.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0]
                    + anchorView.width / 2 - indicatorLayout!!.measuredWidth / 2, location[1]
                    - indicatorLayout!!.measuredHeight - DisplayUtils.dip2px(5f))
        } catch (ex: Exception) {
        }
        handler.removeCallbacks(hideRunnable)
        // showTime is in seconds, so 3 gives 3000 ms.
        handler.postDelayed(hideRunnable, showTime.toLong() * 1000L)
    }

    /**
     * Initialised during construction, so it is set before any show call uses it.
     */
    private val hideRunnable = Runnable {
        dismiss()
    }
}
