// Written for the build: the chat list of the live room's chat area (GradualLayout), the first
// commit lacks it. It follows the newest line until the user scrolls back, and follows again once
// the list is back at its end.
package com.bralefen.views.gradual

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class GradualRecycleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var followingLatest = true
    private var scrollToEndListener: OnScrollToEndListener? = null

    /** Told on each scroll whether the list has reached its end (the bar room's unread tip). */
    interface OnScrollToEndListener {
        fun onScrollToEnd(isEnd: Boolean)
    }

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0 && scrollState == SCROLL_STATE_DRAGGING) {
                    followingLatest = false
                } else if (!canScrollVertically(1)) {
                    followingLatest = true
                }
                scrollToEndListener?.onScrollToEnd(!canScrollVertically(1))
            }
        })
    }

    /** The list keeps to its newest line (the user has not scrolled back from the end). */
    fun isFollowingLatest(): Boolean = followingLatest

    fun setOnScrollToEndListener(listener: OnScrollToEndListener?) {
        scrollToEndListener = listener
    }

    /** The list shows its last line. */
    fun isScrollToEnd(): Boolean = !canScrollVertically(1)

    /** Unpausing makes the list follow the newest line again. */
    fun setPaused(paused: Boolean) {
        followingLatest = !paused
    }

    /** The list is still moving from the user's last drag or fling. */
    fun isPaused(): Boolean = scrollState != SCROLL_STATE_IDLE
}
