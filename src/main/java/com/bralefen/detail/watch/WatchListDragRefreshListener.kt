/*
 * Watches touches on a pager's inner RecyclerView and treats a downward drag on the first page as
 * a refresh request to the fragment's listener.
 */
package com.bralefen.detail.watch

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.resources.utils.Resource
import androidx.viewpager2.widget.ViewPager2

class WatchListDragRefreshListener(
    private val pager: ViewPager2,
    private val fragment: WatchListFragment
) : RecyclerView.OnItemTouchListener {
    /**
     * Y of the latest ACTION_DOWN, the start point for measuring the drag.
     */
    private var lastDownY = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            lastDownY = e.y
        }
        // A downward drag on the first page asks the listener to refresh; the event is never consumed.
        if ((e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) &&
            e.y - lastDownY > Resource.dpToPx(40) &&
            pager.currentItem == 0
        ) {
            fragment.listener?.onRefreshRequested(false)
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}
