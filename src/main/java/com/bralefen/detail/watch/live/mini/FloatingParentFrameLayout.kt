/*
 * Makes a frame that sits directly in the WindowManager draggable, and tells taps apart from
 * drags. A down records the start point and counts taps. A move past the touch slop shifts
 * windowParams by the raw-coordinate delta and applies it through windowManager.updateViewLayout.
 * An up or cancel without a drag calls performClick. A second down within DOUBLE_TAP_TIMEOUT is a
 * double tap, while a lone tap fires onSingleTap only once that timeout passes with no new down.
 * windowParams and windowManager must be assigned before the first move.
 */
package com.bralefen.detail.watch.live.mini

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import kotlin.math.abs

internal class FloatingParentFrameLayout : FrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 单击事件
     */
    private fun onSingleTap() {
    }

    /**
     * 双击事件
     */
    private fun onDoubleTap() {
    }

    /**
     * moved turns true once the finger passes the slop, and dragged once the window has actually
     * been shifted; both are cleared on every down and every up.
     */
    private var moved = false
    private var dragged = false
    private var lastTapTime: Long = 0
    /**
     * Counts downs in the current tap sequence; a detected double tap or the delayed single-tap
     * check puts it back to 0.
     */
    private var tapCount = 0
    private var downRawX = 0f
    private var downRawY = 0f
    private var lastRawX = 0f
    private var lastRawY = 0f
    private val DOUBLE_TAP_TIMEOUT: Long = 300 // 判断双击最大时间间隔
    /**
     * Read lazily from the context's ViewConfiguration, which gives the slop in device-scaled
     * pixels.
     */
    private val touchSlop: Int by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * The owner must set this before any drag; its x and y are edited in place on each move.
     */
    lateinit var windowParams: WindowManager.LayoutParams
    lateinit var windowManager: WindowManager

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = ev.rawX
                downRawY = ev.rawY
                lastRawX = ev.rawX
                lastRawY = ev.rawY
                moved = false
                dragged = false
                tapCount++

                // 检测双击
                val currentTime = System.currentTimeMillis()
                if (tapCount == 1) {
                    lastTapTime = currentTime
                } else if (tapCount == 2 && currentTime - lastTapTime <= DOUBLE_TAP_TIMEOUT) {
                    onDoubleTap()
                    tapCount = 0
                    return true
                } else {
                    tapCount = 1
                    lastTapTime = currentTime
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Deltas are taken from the last applied position, so until the slop is passed
                // they grow from the down point; with a slop of 8 px, a 10 px move to the right
                // sets moved and shifts x by 10.
                val movedX = ev.rawX - lastRawX
                val movedY = ev.rawY - lastRawY
                if (!moved && (abs(movedX) > touchSlop || abs(movedY) > touchSlop)) {
                    moved = true
                }

                if (moved) {
                    val scaleParams = windowParams
                    scaleParams.x = (scaleParams.x + movedX).toInt()
                    scaleParams.y = (scaleParams.y + movedY).toInt()
                    windowManager.updateViewLayout(this, scaleParams)
                    // Updated only after a shift, so each later delta is relative to where the
                    // window was last placed.
                    lastRawX = ev.rawX
                    lastRawY = ev.rawY
                    dragged = true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!moved && !dragged) {
                    performClick()
                }

                // 延迟处理单击
                if (tapCount == 1 && ev.action == MotionEvent.ACTION_UP) {
                    postDelayed({
                        if (tapCount == 1) {
                            onSingleTap()
                            tapCount = 0
                        }
                    }, DOUBLE_TAP_TIMEOUT)
                }

                moved = false
                dragged = false
            }

            else -> return super.onTouchEvent(ev)
        }
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    companion object
}
