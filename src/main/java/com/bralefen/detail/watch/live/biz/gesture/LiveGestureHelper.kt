/*
 * Turns touches on a view into three shared flows. The touch listener is the single entry point.
 * It copies each event into the raw touch flow and wraps another copy into the gesture flow. It
 * then feeds the event to an optional GestureDetector, whose fling and double-tap callbacks add
 * FlingEvent and DoubleTab entries to that same gesture flow. Guide signals for a second finger
 * and a confirmed single tap go to a smaller third flow. Collectors read the flows on their own
 * schedule, so every MotionEvent handed out is a copy.
 */
package com.bralefen.detail.watch.live.biz.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideGestureEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class LiveGestureHelper {

    sealed class LiveGestureEvent {
        data class TouchMotionEvent(val e: MotionEvent) : LiveGestureEvent()
        data class FlingEvent(
            val e1: MotionEvent?,
            val e2: MotionEvent,
            val velocityX: Float,
            val velocityY: Float,
        ) : LiveGestureEvent()

        data class DoubleTab(val e: MotionEvent) : LiveGestureEvent()
    }

    private var gestureDetector: GestureDetector? = null
    /**
     * There is no replay, so a collector only sees events emitted after it subscribes. The extra
     * buffer of 1000 with DROP_OLDEST means tryEmit never fails or suspends; when a collector
     * falls behind, the oldest unread events are discarded. Events emitted while nobody is
     * subscribed are lost.
     */
    val gestureEvents = MutableSharedFlow<LiveGestureEvent>(0, 1000, BufferOverflow.DROP_OLDEST)
    val touchEvents = MutableSharedFlow<MotionEvent>(0, 1000, BufferOverflow.DROP_OLDEST)
    val guideEvents = MutableSharedFlow<LiveFeatureGuideGestureEvent>(0, 16, BufferOverflow.DROP_OLDEST)

    val touchListener = object : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            if (event == null) {
                return false
            }
            // A second finger landing while another is down is reported to the guide flow before
            // the event itself is published.
            if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN && event.pointerCount >= 2) {
                guideEvents.tryEmit(LiveFeatureGuideGestureEvent.SecondPointerDown)
            }
            // Copies are needed because the framework recycles the passed MotionEvent after
            // dispatch, while collectors read it later.
            touchEvents.tryEmit(MotionEvent.obtain(event))
            gestureEvents.tryEmit(LiveGestureEvent.TouchMotionEvent(MotionEvent.obtain(event)))
            // The detector runs after both flows are fed. A collector therefore sees the
            // TouchMotionEvent for an ACTION_DOWN or ACTION_UP before any FlingEvent or DoubleTab
            // that same event triggers. Until setupGestureDetector runs, only touch events are
            // produced.
            gestureDetector?.onTouchEvent(event)
            // Returning true consumes ACTION_DOWN, which keeps the rest of the gesture coming to
            // this listener.
            return true
        }

    }

    /**
     * Must run before flings or double taps can be reported. Calling it again replaces the
     * detector and loses any gesture it was tracking.
     */
    fun setupGestureDetector(context: Context) {
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent) {

            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent) {

            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                gestureEvents.tryEmit(
                    LiveGestureEvent.FlingEvent(
                        e1 = e1?.let { MotionEvent.obtain(it) },
                        e2 = MotionEvent.obtain(e2),
                        velocityX = velocityX,
                        velocityY = velocityY
                    )
                )
                return false
            }
        })
        gestureDetector?.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            // Fires only when no second tap follows within the double-tap timeout, so a double tap
            // never also yields a SingleTap guide event.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                guideEvents.tryEmit(LiveFeatureGuideGestureEvent.SingleTap)
                return false
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                gestureEvents.tryEmit(LiveGestureEvent.DoubleTab(MotionEvent.obtain(e)))
                return false
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return false
            }
        })
    }

}
