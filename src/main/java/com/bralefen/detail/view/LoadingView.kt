package com.bralefen.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The "loading" state of a page or panel: a spinning indicator centred in the view. Pages show it
 * while their content loads and hide it once it arrives (plain visibility).
 */
class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        addView(
            ProgressBar(context).apply { isIndeterminate = true },
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
    }
}
