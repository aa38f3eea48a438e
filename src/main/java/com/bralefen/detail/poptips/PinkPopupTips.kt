/*
 * Builds the bubble that most tips share: an IndicatorLayout holding a text view, wrapped in a
 * wrap-content PopupWindow that does not take focus and closes on outside touches. Subclasses set
 * the text and place the window in showTips.
 */
package com.bralefen.detail.poptips

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bralefen.R
import com.bralefen.view.IndicatorLayout

abstract class PinkPopupTips(view: View, private val onDismissListener: PopupWindow.OnDismissListener? = null) : PopupTips(view) {

    // initViews runs from the super constructor before the listener is assigned
    init {
        popupWindow?.setOnDismissListener(onDismissListener)
    }

    override fun initViews() {
        // The anchor's context is cast to Activity, so the anchor must sit in an Activity or this
        // throws.
        indicatorLayout = (view?.context as Activity).layoutInflater.inflate(R.layout.layout_pop, null, false) as IndicatorLayout
        indicatorLayout?.layoutParams = ViewGroup.LayoutParams(-2, -2)
        textView = indicatorLayout?.findViewById<View>(R.id.tips_text) as TextView
        val w = PopupWindow(indicatorLayout, -2, -2, false)
        w.setOnDismissListener(onDismissListener)
        // A background drawable is set so that touches outside the window can dismiss it.
        w.setBackgroundDrawable(BitmapDrawable())
        w.isOutsideTouchable = true
        w.update()
        popupWindow = w
    }
}
