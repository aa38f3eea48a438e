package com.bralefen.proom.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout that reports each layout pass (changed flag and its left, top, right and
 * bottom in its parent) to one listener, so that the room can follow where a seat is drawn.
 */
open class VisibleConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var onLayoutListener: ((changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) -> Unit)? = null

    /** Replaces the listener; null stops the reports. */
    fun setOnLayoutListener(listener: ((changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) -> Unit)?) {
        onLayoutListener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        onLayoutListener?.invoke(changed, left, top, right, bottom)
    }
}
