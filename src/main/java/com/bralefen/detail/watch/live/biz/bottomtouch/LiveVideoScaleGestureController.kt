/*
 * Turns Android touch events into calls on the gesture core and passes the results on to the
 * callback. Each event reads the current policy first, and a disabled policy or a max of 1 ends
 * any gesture in progress. Otherwise the masked action picks a core method.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

import android.view.MotionEvent

class LiveVideoScaleGestureController(
    private val policyProvider: () -> LiveVideoScalePolicy,
    private val callback: Callback
) {
    interface Callback {
        fun onScaleChanged(state: LiveVideoScaleGestureState)
        fun onActiveChanged(active: Boolean)
        fun onScaleEnded()
    }

    private val gestureCore = LiveVideoScaleGestureCore()

    fun onTouchEvent(event: MotionEvent): Boolean {
        val policy = policyProvider()
        // coercedMaxScale is at least 1, so this catches any max of 1 or below, where no zoom is
        // possible.
        if (!policy.enabled || policy.coercedMaxScale <= 1f) {
            return applyResult(gestureCore.onPolicyDisabled())
        }
        val result = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> gestureCore.onDown()
            MotionEvent.ACTION_POINTER_DOWN -> gestureCore.onPointerDown(event.toTouchPoints())
            MotionEvent.ACTION_MOVE -> gestureCore.onMove(event.toTouchPoints(), policy)
            // During ACTION_POINTER_UP the event still holds the lifting pointer, and actionIndex
            // tells the core which one to drop.
            MotionEvent.ACTION_POINTER_UP -> gestureCore.onPointerUp(event.toTouchPoints(), event.actionIndex)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> gestureCore.end()
            else -> gestureCore.unchanged()
        }
        return applyResult(result)
    }

    fun cancel(): Boolean {
        return applyResult(gestureCore.end())
    }

    /**
     * Start is reported before the state and end after it, so a listener sees active true, then
     * scale updates, then active false and onScaleEnded; the return value decides whether the
     * event is consumed.
     */
    private fun applyResult(result: LiveVideoScaleGestureResult): Boolean {
        if (result.started) {
            callback.onActiveChanged(true)
        }
        result.changedState?.let(callback::onScaleChanged)
        if (result.ended) {
            callback.onActiveChanged(false)
            callback.onScaleEnded()
        }
        return result.consumed
    }

    private fun MotionEvent.toTouchPoints(): List<LiveVideoTouchPoint> {
        return List(pointerCount) { index ->
            LiveVideoTouchPoint(
                id = getPointerId(index),
                x = getX(index),
                y = getY(index)
            )
        }
    }
}
