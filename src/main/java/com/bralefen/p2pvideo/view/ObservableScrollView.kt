/*
 * A ScrollView that reports each change of its scroll position to one registered listener, after
 * the platform's own handling of that change has run.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import kotlin.jvm.JvmOverloads

/**
 * A null defStyleAttr is passed to ScrollView as 0.
 */
class ObservableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = 0) : ScrollView(context, attrs, defStyleAttr ?: 0) {

    private var listener: OnScollChangedListener? = null

    /**
     * Only one listener is held, so setting a new one replaces the previous one.
     */
    fun setOnScrollChangedListener(onScollChangedListener: OnScollChangedListener) {
        listener = onScollChangedListener
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        if (listener != null) {
            listener!!.onScrollChanged(this, x, y, oldX, oldY)
        }
    }

    interface OnScollChangedListener {
        fun onScrollChanged(view: ObservableScrollView, x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
