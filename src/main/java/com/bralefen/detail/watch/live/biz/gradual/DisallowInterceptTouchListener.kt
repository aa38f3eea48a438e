/*
 * Keeps a RecyclerView's parent from taking touches while the user drags along the list's own
 * scroll axis. On DOWN it blocks parent interception at once. On the first MOVE past touch slop it
 * locks the drag direction, and gives the gesture back to the parent if that direction crosses the
 * list's axis. UP or CANCEL unlock the direction and release the parent. It never consumes events,
 * so the list still scrolls as usual.
 */
package com.bralefen.detail.watch.live.biz.gradual

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class DisallowInterceptTouchListener : RecyclerView.OnItemTouchListener {
    companion object;

    private var lastX = 0f
    private var lastY = 0f
    private var downX = 0f
    private var downY = 0f

    // 0 表示横向，1 表示纵向，-1 表示未锁定
    private var lockedDirection: Int = -1

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val targetIndex = getTargetDirection(rv)
        // Lists with no layout manager or no scrollable axis are ignored entirely, even for UP and
        // CANCEL.
        if(targetIndex == -1) return false
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                lastX = downX
                lastY = downY
                // The parent is blocked before the direction is known, so it cannot intercept the
                // first moves.
                rv.parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                lockedDirection = -1
                rv.parent?.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_MOVE -> {
                // lastX and lastY are set only on DOWN, so dx and dy are the total offset from the
                // touch-down point.
                val dx = e.x - lastX
                val dy = e.y - lastY

                val touchSlop = ViewConfiguration.get(rv.context).scaledTouchSlop

                // 判断滑动是否超过 touchSlop
                val isXMoved = abs(dx) > touchSlop
                val isYMoved = abs(dy) > touchSlop
                val isXGreaterThanY = abs(dx) > abs(dy)

                val previousDirection = lockedDirection
                // 锁定方向
                if (lockedDirection == -1) {
                    // 根据初始滑动方向锁定主方向
                    lockedDirection = when {
                        // Example with slop 8: dx=12, dy=20 passes both checks and locks vertical
                        // (1), while dx=12, dy=3 locks horizontal (0).
                        isXMoved && isYMoved -> if (isXGreaterThanY) 0 else 1
                        isXMoved -> 0
                        isYMoved -> 1
                        else -> -1
                    }
                }

                // 刚锁定方向时，与目标方向一致则请求父容器不要拦截事件
                if (previousDirection == -1 && lockedDirection != previousDirection) {
                    rv.parent?.requestDisallowInterceptTouchEvent(lockedDirection == targetIndex)
                }
            }
        }
        return false // 你不需要强制消费事件，只做 disallowIntercept
    }

    // The list's own scroll axis (0 horizontal, 1 vertical), -1 when it scrolls neither way.
    private fun getTargetDirection(rv: RecyclerView): Int {
        val layoutManager = rv.layoutManager ?: return -1
        return when {
            layoutManager.canScrollHorizontally() -> 0
            layoutManager.canScrollVertically() -> 1
            else -> -1
        }
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
