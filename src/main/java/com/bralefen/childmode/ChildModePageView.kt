package com.bralefen.childmode

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The cover that child mode lays over a page: a white sheet with a tip in its middle.
 */
class ChildModePageView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : FrameLayout(context!!, attrs) {

    private val tipsView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.GRAY)
    }

    init {
        setBackgroundColor(Color.WHITE)
        isClickable = true
        addView(tipsView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setTips(tips: CharSequence?) {
        tipsView.text = tips
    }

    /** The me page's cover: the whole width and height under the title, with its tip. */
    fun initMePage() {
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setTips("青少年模式已开启")
    }
}
