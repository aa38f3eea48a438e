package com.bralefen.standin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** View lookups shared by the screen tests. */
object TestViews {

    /** The first TextView under view (view itself included) that shows exactly text, or null. */
    @JvmStatic
    fun findText(view: View?, text: String): TextView? {
        if (view is TextView && text.contentEquals(view.text)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findText(view.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }
}
