package com.bralefen.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout built from its own layout ([getLayoutId], then [initView]) that the user can
 * drag inside its parent. A touch that moves less than the touch slop is a tap and goes to the
 * [OnMoveViewClickListener]; a drag moves the view (kept inside the parent) and reports to the
 * [DragListener].
 */
abstract class DragCustomConstraint @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var moveViewClickListener: OnMoveViewClickListener? = null
    private var dragListener: DragListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var startX = 0f
    private var startY = 0f
    private var dragging = false

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        initView()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    fun setOnMoveViewClickListener(listener: OnMoveViewClickListener?) {
        moveViewClickListener = listener
    }

    fun setDragListener(listener: DragListener?) {
        dragListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Children keep their own clicks (e.g. a close button) until the finger really moves.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startTouch(ev)
            MotionEvent.ACTION_MOVE -> return movedBeyondSlop(ev)
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startTouch(event)
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && movedBeyondSlop(event)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    dragListener?.onDragStart()
                }
                if (dragging) {
                    moveTo(startX + event.rawX - downRawX, startY + event.rawY - downRawY)
                    dragListener?.onDragging()
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    dragging = false
                    dragListener?.onDragEnd()
                } else {
                    moveViewClickListener?.onClick(this)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    dragListener?.onDragEnd()
                }
            }
        }
        return true
    }

    private fun startTouch(ev: MotionEvent) {
        downRawX = ev.rawX
        downRawY = ev.rawY
        startX = x
        startY = y
        dragging = false
    }

    private fun movedBeyondSlop(ev: MotionEvent): Boolean =
        Math.abs(ev.rawX - downRawX) > touchSlop || Math.abs(ev.rawY - downRawY) > touchSlop

    private fun moveTo(newX: Float, newY: Float) {
        val p = parent as? View
        var nx = newX
        var ny = newY
        if (p != null && p.width > 0 && p.height > 0) {
            nx = nx.coerceIn(0f, (p.width - width).coerceAtLeast(0).toFloat())
            ny = ny.coerceIn(0f, (p.height - height).coerceAtLeast(0).toFloat())
        }
        x = nx
        y = ny
    }
}
