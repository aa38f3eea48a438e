package com.bralefen.detail.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bralefen.resources.popup.Position
import java.lang.ref.WeakReference

/**
 * The room's guide tip: one bubble with a text beside a view of the layout (above, below or to its
 * left); a new tip replaces the one shown.
 */
object RoomGuideTipView {
    private var shown: WeakReference<PopupWindow>? = null

    @JvmStatic
    fun show(anchor: View?, text: String?, position: Position, backgroundRes: Int) {
        anchor ?: return
        if (text.isNullOrEmpty() || anchor.windowToken == null) return
        dismiss()
        val tip = TextView(anchor.context).apply {
            this.text = text
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundResource(backgroundRes)
            setPadding(24, 12, 24, 12)
        }
        tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popup = PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.isOutsideTouchable = true
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val (x, y) = when (position) {
            Position.TOP -> location[0] to location[1] - tip.measuredHeight
            Position.BOTTOM -> location[0] to location[1] + anchor.height
            Position.LEFT -> location[0] - tip.measuredWidth to location[1]
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
        shown = WeakReference(popup)
    }

    @JvmStatic
    fun dismiss() {
        shown?.get()?.dismiss()
        shown = null
    }
}
