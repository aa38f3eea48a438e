package com.bralefen.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * A layout whose children can be dragged by a finger. The drag listener hears true when a drag
 * starts (the finger moved past the touch slop) and false when the finger is lifted.
 */
class DragFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var dragTouchListener: ((Boolean) -> Unit)? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    var isDragging = false
        private set

    fun setDragTouchListener(listener: ((Boolean) -> Unit)?) {
        dragTouchListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                lastX = downX
                lastY = downY
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDragging && (Math.abs(ev.rawX - downX) > touchSlop || Math.abs(ev.rawY - downY) > touchSlop)) {
                    startDrag()
                }
            }
        }
        return isDragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                if (!isDragging) {
                    startDrag()
                }
                val dx = event.rawX - lastX
                val dy = event.rawY - lastY
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    child.translationX += dx
                    child.translationY += dy
                }
                lastX = event.rawX
                lastY = event.rawY
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    isDragging = false
                    dragTouchListener?.invoke(false)
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun startDrag() {
        isDragging = true
        parent?.requestDisallowInterceptTouchEvent(true)
        dragTouchListener?.invoke(true)
    }
}
