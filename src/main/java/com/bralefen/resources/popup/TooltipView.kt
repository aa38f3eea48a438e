package com.bralefen.resources.popup

import android.widget.PopupWindow

/** A tip popup shown by [HJViewPopup]; it may be closed before its own time. */
class TooltipView internal constructor(private val window: PopupWindow) {

    val isShowing: Boolean
        get() = window.isShowing

    internal var cancelled = false

    fun dismiss() {
        cancelled = true
        if (window.isShowing) {
            window.dismiss()
        }
    }
}
