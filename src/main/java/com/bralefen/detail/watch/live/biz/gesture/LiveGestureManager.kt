/*
 * Consumes the gesture flow to switch live rooms on horizontal flings and to trigger a like on
 * double taps. Each ACTION_DOWN resets two pieces of state that govern the rest of that gesture.
 * The first records whether the touch started in the top or bottom edge band, which silences every
 * following event until the next down. The second records whether it started outside the
 * listener's safe area, which decides if the next fling may switch rooms. Flings then pass enable,
 * block, distance and direction checks before handleSwipe calls the listener.
 */
package com.bralefen.detail.watch.live.biz.gesture

import android.view.MotionEvent
import com.engine.logfile.LogManagerLite
import com.bralefen.base.BaseApplication
import com.bralefen.bean.event.AllowSlideUpDownEvent
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureHelper.LiveGestureEvent
import com.bralefen.detail.watch.live.biz.gesture.bean.LiveDoubleTapEvent
import com.bralefen.manager.EventBusManager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.flow.Flow
import kotlin.math.abs

/**
 * 直播间手势处理管理器
 * 负责处理：
 * 1. 边缘区域拦截
 * 2. 侧滑切换直播间
 * 3. 双击点赞
 */
class LiveGestureManager(gestureListener: LiveGestureListener) {
    private val listener = gestureListener
    private var skipNextSwipe = true//为false时，下一次横滑不处理
    private var inEdgeZone = false
    private var touchSlop = 0

    private val screenWidth = DisplayUtils.getScreenWidth(BaseApplication.getContext())
    private val screenHeight = DisplayUtils.getScreenHeight(BaseApplication.getContext())
    private val topEdgeZone = DisplayUtils.dip2px(BaseApplication.getContext(), 200f)//顶部200dp的区域，不让其滑动
    private val bottomEdgeZone = DisplayUtils.dip2px(BaseApplication.getContext(), 200f)//底部200dp的区域，不让其滑动
    private val statusBarHeight = DisplayUtils.getStatusBarHeight()


    companion object {
        // A positive velocityX (rightward) shows the next room only when one exists; any other
        // value shows the previous room. The method returns true whenever swiping is not blocked,
        // even if nothing changes. For example, velocityX 1200 with hasNextRoom false returns true
        // and switches nothing.
        fun handleSwipe(listener: LiveGestureListener, velocityX: Float): Boolean {
            if (listener.isSwipeBlocked()) return false

            if (velocityX > 0) {

                if (listener.hasNextRoom()) {
                    listener.showNextRoom()
                }
            } else {
                listener.showPreviousRoom()
            }
            return true
        }
    }

    interface LiveGestureListener {
        fun showNextRoom()
        fun showPreviousRoom()
        fun isGestureBlocked(): Boolean
        fun isSwipeBlocked(): Boolean
        fun isFlingBlocked(): Boolean
        fun isInSafeArea(x: Float, y: Float): Boolean
        fun isInBottomArea(x: Float, y: Float): Boolean
        fun hasNextRoom(): Boolean
        fun onDoubleTap(doubleTapEvent: LiveDoubleTapEvent)

    }

    //是否启用滑动
    private var enabled = true
    /**
     * Suspends for as long as the flow keeps emitting and returns at once for a null flow; events
     * are handled one at a time in emission order.
     */
    suspend fun collectGestures(liveGestureFlow: Flow<LiveGestureEvent>?) {
        if (liveGestureFlow == null) return
        liveGestureFlow.collect {
            val isTouchEvent = it is LiveGestureEvent.TouchMotionEvent//是否为触摸事件
            if (isTouchEvent && (it as LiveGestureEvent.TouchMotionEvent).e.action == MotionEvent.ACTION_DOWN) {
                val localY = it.e.rawY
                // The edge test uses rawY without the status bar offset. With a screen height of
                // 2400 px and both bands at 600 px, a down at y 300 or y 1900 marks the whole
                // gesture as edge, while y 1000 does not.
                inEdgeZone = localY < topEdgeZone || localY > screenHeight-bottomEdgeZone
            }
            if (inEdgeZone) {
                return@collect
            }
            if (isTouchEvent) {
                //处理触摸事件
                val e = (it as LiveGestureEvent.TouchMotionEvent).e
                val action = e.action
                val localX = e.rawX
                // The safe-area check at down time uses y shifted up by the status bar height,
                // unlike the edge test above and the double-tap check, which use raw screen y.
                val localY = e.rawY - statusBarHeight
                if (action == MotionEvent.ACTION_DOWN) {//down事件，使用rawY为基准
                    skipNextSwipe = !listener.isInSafeArea(localX, localY)//按下点在该区域内时，本次横滑不处理
                }

            } else if (it is LiveGestureEvent.FlingEvent) {
                val e1 = it.e1
                val e2 = it.e2
                val velocityX = it.velocityX
                val velocityY = it.velocityY
                //处理左右滑动事件
                handleFling(e1, e2, velocityX, velocityY)
            } else {
                //处理双击事件
                handleDoubleTap((it as LiveGestureEvent.DoubleTab).e)
            }
        }
    }

    /**
     * 处理双击事件
     */
    private fun handleDoubleTap(e: MotionEvent): Boolean {
        // Returns false without liking when gestures are blocked, and true in every other case.
        if (listener.isGestureBlocked()) return false

        val x = e.rawX
        val y = e.rawY
        // A double tap inside the safe or bottom area only writes a log line. Elsewhere, slide
        // up/down is first disabled through the event bus, and then the listener receives the raw
        // screen position.
        if (listener.isInSafeArea(x, y) || listener.isInBottomArea(x, y)) {
            LogManagerLite.getInstance().log("upvote",
                "isProom:${ProomStateGetter.getInstance().isProom()},isPersonalRoom:${ProomStateGetter.isPersonalRoom()}")

        } else {
            LogManagerLite.getInstance().log("upvote", "条件满足可以点赞！")
            EventBusManager.getInstance().getEventBus().post(AllowSlideUpDownEvent(false))
            listener.onDoubleTap(LiveDoubleTapEvent(x, y))
        }
        return true
    }

    private fun handleFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        if (!enabled) return false
        if (listener.isFlingBlocked()) return false

        if (e1 == null) return false

        // A fling whose down landed inside the safe area is dropped here. The flag is restored to
        // true, so only one fling per such down is discarded.
        if (!skipNextSwipe) {
            skipNextSwipe = true
            return false
        }

        // Travel uses view-relative x and must exceed touchSlop, and horizontal speed must beat
        // vertical speed. For example, e1.x 340, e2.x 100, velocityX -1500 and velocityY 300 give
        // diffX -240, so the previous room is shown.
        val diffX = (e2.x - e1.x).toInt()
        return if (abs(diffX) > touchSlop && abs(velocityX) > abs(velocityY)) {
            handleSwipe(listener, velocityX)
        } else {
            false
        }
    }

    /**
     * Turns room switching by fling on or off; touch tracking and double taps keep working either
     * way.
     */
    fun setFlingEnabled(fling: Boolean) {
        enabled = fling
    }

}
