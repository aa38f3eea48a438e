package com.bralefen.views.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.detail.view.ScrollController

/**
 * The row of audience avatars at the top of a live room: a horizontal list. While a finger is on
 * it the room pager ([setScrollController]) stops scrolling, so swiping the avatars does not
 * switch rooms; it scrolls again when the finger lifts. [hasCustomOffset] is set once the room
 * layout has placed the row itself, so the automatic margin leaves it alone.
 */
class HorizontalUserListRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle) {

    var hasCustomOffset: Boolean = false

    private var scrollController: ScrollController? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        overScrollMode = OVER_SCROLL_NEVER
    }

    fun setScrollController(controller: ScrollController?) {
        scrollController = controller
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                scrollController?.setScrollEnabled(false)
                scrollController?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scrollController?.requestDisallowInterceptTouchEvent(false)
                scrollController?.setScrollEnabled(true)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
