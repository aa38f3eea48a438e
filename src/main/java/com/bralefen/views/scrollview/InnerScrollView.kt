package com.bralefen.views.scrollview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * A vertical scroll view that holds views which scroll sideways themselves (pagers, lists). A child
 * that sets [interceptTouch] keeps the current gesture: the scroll view then does not take it over
 * until the finger is lifted, when the flag is cleared again.
 */
class InnerScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ScrollView(context, attrs, defStyleAttr) {

    /** Set by an inner view for the gesture it is handling. */
    var interceptTouch: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            val keep = interceptTouch
            interceptTouch = false
            return if (keep) false else super.onInterceptTouchEvent(ev)
        }
        return if (interceptTouch) false else super.onInterceptTouchEvent(ev)
    }
}
