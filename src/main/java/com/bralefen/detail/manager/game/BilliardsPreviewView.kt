/*
 * Holds off the parent's touch interception for a whole gesture that starts in this frame. A down
 * event first clears any earlier lock. When the view is inactive it always locks and claims the
 * gesture; when active it locks only if a child accepted the down. touchLocked and lockedParent
 * hold the lock until up, cancel, detach, an active change or a direct releaseLock call.
 */
package com.bralefen.detail.manager.game

import android.content.Context
import android.view.MotionEvent
import android.view.ViewParent
import android.widget.FrameLayout

/**
 * 按下后锁定父容器拦截，直到抬起、取消或离开窗口时释放。
 */
internal class BilliardsPreviewView(context: Context) : FrameLayout(context) {
    private var touchLocked = false
    /**
     * The parent that was asked to stop intercepting, so release reaches that parent even if the
     * view was moved.
     */
    private var lockedParent: ViewParent? = null
    private var active = false

    fun releaseIfActive() {
        if (active) releaseLock()
    }

    fun setActive(active: Boolean) {
        // Changing the mode drops any lock taken under the old mode.
        if (this.active != active) releaseLock()
        this.active = active
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            releaseLock()
            if (active) {
                val accepted = super.dispatchTouchEvent(event)
                if (accepted) {
                    touchLocked = true
                    lockedParent = parent
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                // This return skips the try below, so an active view that no child accepted
                // returns false and receives no further events of this gesture.
                return accepted
            }
            // Inactive: lock whatever the children do, so the try returns true and the rest of the
            // gesture keeps arriving here.
            touchLocked = true
            lockedParent = parent
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return try {
            super.dispatchTouchEvent(event) || touchLocked
        } finally {
            // Release runs after the event is dispatched, so the final up or cancel still reaches
            // the children while the lock holds.
            if (
                event.actionMasked == MotionEvent.ACTION_UP ||
                event.actionMasked == MotionEvent.ACTION_CANCEL
            ) {
                releaseLock()
            }
        }
    }

    override fun onDetachedFromWindow() {
        releaseLock()
        super.onDetachedFromWindow()
    }

    /**
     * While locked, a child that asks to allow interception again is overridden with true.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        super.requestDisallowInterceptTouchEvent(touchLocked || disallowIntercept)
    }

    fun releaseLock() {
        touchLocked = false
        val previousParent = lockedParent
        lockedParent = null
        previousParent?.requestDisallowInterceptTouchEvent(false)
    }
}
