/*
 * Decides whether a chat RecyclerView or its parent handles a drag by switching the parent's right
 * to intercept touches. On ACTION_DOWN it records the start point, gives the arbitrator a snapshot
 * of the list's state and blocks the parent. Each single-pointer move asks the arbitrator for an
 * owner from the distance moved and the touch slop. Up or cancel resets the arbitrator, and the
 * listener never intercepts itself.
 */
package com.bralefen.detail.watch.live.biz.gradual

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.views.gradual.GradualRecycleView

class PublicChatRoomSwitchTouchListener(
    private val isContinuousRoomSwipeEnabled: () -> Boolean
) : RecyclerView.OnItemTouchListener {

    private val gestureArbitrator = PublicChatRoomSwitchGestureArbitrator()
    /**
     * Start point of the current gesture in the list's coordinates; after a down at (100, 200), a
     * move to (104, 260) gives deltas of 4 and 60.
     */
    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                // The snapshot is taken once per gesture; a plain RecyclerView reports false for
                // following and paused, and canScrollVertically(1) says whether content remains
                // below.
                gestureArbitrator.setSnapshot(
                    PublicChatGestureSnapshot(
                        isFollowingLatest = (rv as? GradualRecycleView)?.isFollowingLatest() == true,
                        isPaused = (rv as? GradualRecycleView)?.isPaused() == true,
                        canScrollTowardLatest = rv.canScrollVertically(1),
                        isContinuousRoomSwipeEnabled = isContinuousRoomSwipeEnabled()
                    )
                )
                rv.parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                // Multi-touch keeps the current owner instead of re-resolving by distance
                val owner = if (e.pointerCount > 1) {
                    gestureArbitrator.getOwner()
                } else {
                    gestureArbitrator.resolveOwner(
                        deltaX = e.x - downX,
                        deltaY = e.y - downY,
                        touchSlop = ViewConfiguration.get(rv.context).scaledTouchSlop
                    )
                }
                // Only ANCESTOR lets the parent intercept; every other owner keeps it blocked.
                val disallowParentIntercept = owner != PublicChatGestureOwner.ANCESTOR
                rv.parent?.requestDisallowInterceptTouchEvent(disallowParentIntercept)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                gestureArbitrator.getOwner()
                rv.parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Clears this gesture's arbitration before interception rights return to the
                // parent.
                gestureArbitrator.reset()
                rv.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}
