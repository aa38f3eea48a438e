package com.bralefen.proom.wight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import com.bralefen.detail.view.ScrollController

/**
 * A vertical scroll view inside the room: while a finger scrolls it, the room's page switcher is
 * held still, and let go again when the finger lifts.
 */
class HjScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {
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

/** Holds the room's page switcher from a finger's down until its up or cancel. */
internal fun holdPageWhileTouched(controller: ScrollController?, ev: MotionEvent) {
    controller ?: return
    when (ev.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
            controller.setScrollEnabled(false)
            controller.requestDisallowInterceptTouchEvent(true)
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            controller.requestDisallowInterceptTouchEvent(false)
            controller.setScrollEnabled(true)
        }
    }
}

internal fun isInside(container: View, child: View): Boolean {
    var view: View? = child
    while (view != null) {
        if (view === container) return true
        view = view.parent as? View
    }
    return false
}
