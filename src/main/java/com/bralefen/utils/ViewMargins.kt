package com.bralefen.utils

import android.view.View
import android.view.ViewGroup

/**
 * Sets this view's margins in pixels. Only layout params that carry margins can hold them; a view
 * whose params carry none is left as it is.
 */
fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    layoutParams = params
}
