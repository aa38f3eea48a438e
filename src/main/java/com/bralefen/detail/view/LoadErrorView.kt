package com.bralefen.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.R

/**
 * The "failed to load" state of a page or panel: a centred retry text. The page sets its own
 * click listener on retryView and shows or hides the view by visibility.
 */
class LoadErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @JvmField
    val retryView: TextView = TextView(context).apply {
        setText(R.string.load_error_retry)
        gravity = Gravity.CENTER
    }

    init {
        addView(retryView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
