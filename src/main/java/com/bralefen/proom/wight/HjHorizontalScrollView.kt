package com.bralefen.proom.wight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import com.bralefen.detail.view.ScrollController

/**
 * A horizontal scroll view inside the room: while a finger scrolls it, the room's page switcher
 * is held still, and let go again when the finger lifts.
 */
class HjHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {
    private var scrollController: ScrollController? = null

    fun setScrollController(controller: ScrollController?) {
        scrollController = controller
    }

    /** True when [child] lies inside this scroll view, so its touches belong to the scrolling. */
    fun allowsChild(child: View): Boolean = isInside(this, child)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        holdPageWhileTouched(scrollController, ev)
        return super.dispatchTouchEvent(ev)
    }
}
