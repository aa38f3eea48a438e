/*
 * Base class for a tip in the room's tip queue. It holds the anchor view, the bubble widgets and
 * an active flag, which show() sets and dismiss() clears. Subclasses build their widgets in
 * initViews, which runs during construction before subclass fields are assigned, and draw the tip
 * in showTips. addTipCount increments a per-user show counter in preferences, using the same key
 * layout that WatchRoomPopupManager.checkCanShow reads to cap showings.
 */
package com.bralefen.detail.poptips

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.bralefen.comm.im.util.TimeUtil
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.view.IndicatorLayout

abstract class PopupTips(view: View) {
    var view: View? = view
        private set
    open var active = false
    open var indicatorLayout: IndicatorLayout? = null
    open var popupWindow: PopupWindow? = null
    open var textView: TextView? = null

    /**
     * Calls an open method from the constructor, so overrides must not rely on their own
     * constructor parameters.
     */
    init {
        initViews()
    }

    fun addTipCount(key: String, everyDayLimit: Boolean? = false) {
        // The key is the user id plus the given key, with today's date appended for daily limits,
        // so a daily counter restarts at 0 each day.
        var key = UserUtilsLite.getUserId() + key
        if (everyDayLimit == true) {
            key += TimeUtil.getTodayDate()
        }
        val count = PreferenceManagerLite.getIntPref(key, 0)
        PreferenceManagerLite.putIntPref(key, count + 1)
    }

    abstract fun initViews()

    open fun isViewShown(): Boolean {
        return view?.isShown == true
    }

    /** Whether the tip may show now: by default when its anchor view is on screen. */
    open fun canShow(): Boolean {
        return isViewShown()
    }

    /** Called after the tip's window has been shown. */
    open fun onShown() {}

    open fun onDismissed() {}

    fun dismiss() {
        active = false
        // Exceptions from dismissing are swallowed, and onDismissed runs whether or not a window
        // was showing.
        if (popupWindow?.isShowing == true) {
            try {
                popupWindow?.dismiss()
            } catch (e: Exception) {
            }
        }
        onDismissed()
    }

    fun show() {
        active = true
        showTips()
    }

    abstract fun showTips()
}
