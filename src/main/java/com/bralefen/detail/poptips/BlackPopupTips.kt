/*
 * Builds the black popup that its subclasses fill and position in showTips. It inflates an
 * indicator layout from the base UI resources and stores it and its text view in the inherited
 * fields. It then wraps the layout in a non-focusable popup window that is set to react to touches
 * outside it.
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

abstract class BlackPopupTips(view: View) : PopupTips(view) {
    override fun initViews() {
        // The anchor's context is cast to Activity to reach its layout inflater, so a null view or
        // a non-Activity context throws here.
        val inflater = view?.context as Activity
        // Inflated with no parent, so the layout params are set explicitly on the next statement.
        val layout = inflater.layoutInflater.inflate(com.bralefen.baseui.R.layout.o0, null, false) as IndicatorLayout
        indicatorLayout = layout
        indicatorLayout?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val tvText = indicatorLayout?.findViewById<TextView>(R.id.BY) as TextView
        textView = tvText
        val window = PopupWindow(indicatorLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        // An empty background drawable lets the outside-touch setting below take effect.
        window.setBackgroundDrawable(BitmapDrawable())
        window.isOutsideTouchable = true
        window.update()
        popupWindow = window
    }
}
