/*
 * A FrameLayout the user can drag across the screen. It moves itself only through translationX/Y,
 * and every new position is clamped by MusicWidgetPositionHelper against bounds set with
 * setDragBoundaries. Every touch passes through handleTouchEvent before reaching the children,
 * which still get taps until the finger moves more than 10 px. Each gesture reports STARTED to
 * dragListener, then ENDED or CANCELLED. cancelActiveDragAndRestore puts the widget back at the
 * gesture's start and swallows the rest of that gesture.
 */
package com.bralefen.musicplayer.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs

class MusicWidgetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Raw screen coordinates of the last point the widget followed; until a drag begins they stay
     * at the ACTION_DOWN point.
     */
    var lastX: Float = 0f
    var lastY: Float = 0f
    var isDragging: Boolean = false

    /**
     * Zero until setDragBoundaries is called; passed as the parent size when clamping.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Absolute position taken at ACTION_DOWN; it is non-null only while a gesture is in progress.
     */
    private var dragStartPosition: MusicWidgetPosition? = null
    private var ignoreTouchUntilEnd = false
    /**
     * Gets STARTED on every ACTION_DOWN, then ENDED or CANCELLED with whether a drag took place.
     */
    internal var dragListener: (MusicWidgetDragEvent) -> Unit = {}

// Boundary setter
    fun setDragBoundaries(width: Int, height: Int) {
        screenWidth = width
        screenHeight = height
        // Re-clamps at once so the current position fits the new bounds.
        adjustPositionWithinBounds()
    }

    internal fun applyAbsolutePosition(position: MusicWidgetPosition) {
        // Turns the absolute position into a translation relative to the layout position, e.g.
        // left=100 and x=250 give translationX 150 before clamping.
        val clampedPosition = MusicWidgetPositionHelper.clampTranslationAfterSizeChanged(
            left = left,
            top = top,
            translationX = position.x - left,
            translationY = position.y - top,
            width = width,
            height = height,
            parentWidth = screenWidth,
            parentHeight = screenHeight
        )
        translationX = clampedPosition.first.toFloat()
        translationY = clampedPosition.second.toFloat()
    }

    internal fun currentAbsolutePosition(): MusicWidgetPosition {
        // Inverse of applyAbsolutePosition: layout position plus translation.
        return MusicWidgetPosition(
            x = left + translationX,
            y = top + translationY,
        )
    }

    internal fun resetToDefaultPosition() {
        translationX = 0f
        translationY = 0f
        // With zero translation the widget sits at its layout position, which is still clamped in
        // case it lies outside the bounds.
        adjustPositionWithinBounds()
    }

    internal fun cancelActiveDragAndRestore(): Boolean {
        // Returns false when no gesture is active.
        val startPosition = dragStartPosition ?: return false
        applyAbsolutePosition(startPosition)
        val wasDragging = isDragging
        isDragging = false
        isTouchSequenceActive = false
        // The finger is still down, so the rest of this gesture's events must be swallowed.
        ignoreTouchUntilEnd = true
        dragStartPosition = null
        // wasDragging is captured before the reset so the listener learns whether a drag took
        // place.
        dragListener(MusicWidgetDragEvent(MusicWidgetDragPhase.CANCELLED, wasDragging))
        return true
    }

    /**
     * True from ACTION_DOWN until UP or CANCEL; MOVE, UP and CANCEL arriving outside a gesture are
     * passed on untouched.
     */
    private var isTouchSequenceActive = false

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true keeps the event away from the children; otherwise normal dispatch runs.
        return if (ev != null && handleTouchEvent(this, ev)) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) {
            adjustPositionWithinBounds()
        }
    }

    private fun adjustPositionWithinBounds() {
        val clampedPosition = MusicWidgetPositionHelper.clampTranslationAfterSizeChanged(
            left = left,
            top = top,
            translationX = translationX,
            translationY = translationY,
            width = width,
            height = height,
            parentWidth = screenWidth,
            parentHeight = screenHeight
        )
        translationX = clampedPosition.first.toFloat()
        translationY = clampedPosition.second.toFloat()
    }

    private fun handleTouchEvent(v: View, event: MotionEvent): Boolean {
        // Consumes every event, including the final UP or CANCEL that clears the flag.
        if (ignoreTouchUntilEnd) {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                ignoreTouchUntilEnd = false
            }
            return true
        }

        // Screen coordinates stay stable while the view moves under the finger.
        val eventX = event.rawX
        val eventY = event.rawY

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isTouchSequenceActive = true
                lastX = eventX
                lastY = eventY
                isDragging = false
                dragStartPosition = currentAbsolutePosition()
                dragListener.invoke(MusicWidgetDragEvent(MusicWidgetDragPhase.STARTED))
                // Returns false so the children still receive the press.
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isTouchSequenceActive) return false
                // Example: DOWN at x=100 and MOVE to 108 give dx 8, so there is no drag and lastX
                // stays 100; MOVE to 112 gives dx 12, the drag starts and the widget shifts by 12.
                val dx = eventX - lastX
                val dy = eventY - lastY

                // A drag starts once the finger moves more than 10 px on either axis
                if (!isDragging && (abs(dx) > 10 || abs(dy) > 10)) {
                    isDragging = true
                }

                if (isDragging) {
                    var tX = v.translationX + dx
                    var tY = v.translationY + dy
                    val clampedPosition = MusicWidgetPositionHelper.clampTranslationAfterSizeChanged(
                        left = v.left,
                        top = v.top,
                        translationX = tX,
                        translationY = tY,
                        width = width,
                        height = height,
                        parentWidth = screenWidth,
                        parentHeight = screenHeight
                    )
                    tX = clampedPosition.first.toFloat()
                    tY = clampedPosition.second.toFloat()
                    v.translationX = tX
                    v.translationY = tY
                    lastX = eventX
                    lastY = eventY
                }
                // Moves are consumed only once dragging has started.
                return isDragging
            }

            MotionEvent.ACTION_UP -> {
                if (!isTouchSequenceActive) return false
                isTouchSequenceActive = false
                dragListener.invoke(MusicWidgetDragEvent(MusicWidgetDragPhase.ENDED, isDragging))
                dragStartPosition = null
                // Consuming the UP after a drag keeps the release from reaching the children.
                return isDragging
            }

            MotionEvent.ACTION_CANCEL -> {
                if (!isTouchSequenceActive) return false
                isTouchSequenceActive = false
                dragListener.invoke(MusicWidgetDragEvent(MusicWidgetDragPhase.CANCELLED, isDragging))
                dragStartPosition = null
                return isDragging
            }
        }
        // Other actions go to normal dispatch.
        return false
    }
}
