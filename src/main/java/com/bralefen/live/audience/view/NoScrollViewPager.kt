/*
 * A ViewPager whose touch paging stays off until setScrollable(true); while it is off, both touch
 * hooks return false, so drags are neither intercepted nor consumed, though page changes from code
 * still work.
 */
package com.bralefen.live.audience.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 不可滑动的ViewPager
 */
class NoScrollViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var scrollable = false

    fun setScrollable(scroll: Boolean) {
        scrollable = scroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (scrollable) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // 在用户尝试滑动ViewPager时的处理
        return if (scrollable) super.onTouchEvent(ev) else false
    }

}
