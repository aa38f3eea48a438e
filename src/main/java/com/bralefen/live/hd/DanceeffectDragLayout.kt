/*
 * Turns a horizontal strip of effect items into a panel that follows the finger inside its parent
 * and treats short presses as taps. dispatchTouchEvent handles every event itself. The first
 * ACTION_DOWN caches the view size and the parent bounds, and each down records the offset between
 * finger and view. Each move places the view at the clamped finger position. An up or cancel
 * within 5dp of the down goes to handleTap, which toggles one of four effects, keeps at most one
 * selected, or reports close to the listener.
 */
package com.bralefen.live.hd

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.bralefen.baseui.R
import kotlin.math.abs

class DanceeffectDragLayout :LinearLayout {

    /**
     * Set by prepareDrag on the first ACTION_DOWN. The size and bounds cached then are not read
     * again afterwards.
     */
    private var initialized = false

    private var minX = 0f
    private var maxX = 0f
    private var offsetX = 0f

    private var minY = 0f
    private var maxY = 0f
    private var offsetY = 0f

    private var downRawX = 0f
    private var downRawY = 0f

    /**
     * Cached view size used for clamping. It stays 0 until the first ACTION_DOWN calls cacheSize.
     */
    private var width : Int? = 0
    private var height : Int? = 0

    enum class Action {
        LVDONG,
        GUFENG,
        WUCAI,
        MV,
        CLOSE
    }

    private var dragListener: OnDragActionListener? = null

    interface OnDragActionListener {
        fun onAction(action: Action?, isSelected: Boolean)
    }

    /**
     * The four selectable items. updateSelection walks this list to clear every item except the
     * tapped one.
     */
    private val effectIds = listOf(
        R.id.b0, R.id.a0, R.id.d0, R.id.c0
    )

    // 保存各自选中状态
    private val selectedStates = mutableMapOf(
        R.id.b0 to false,
        R.id.a0 to false,
        R.id.d0 to false,
        R.id.c0 to false
    )

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        orientation = HORIZONTAL
        inflate(context, R.layout.danceeffect_drag_layout, this)
        initialized = false
    }

    /**
     * Compares the event's local coordinates with the child's x and y, which include any
     * translation. Points on an edge count as inside.
     */
    private fun isTouchInside(view: View?, ev: MotionEvent): Boolean {
        if (view == null) return false
        val left = view.x
        val top = view.y
        return !(ev.x < left
                || ev.x > left + view.width
                || ev.y < top
                || ev.y > top + view.height)
    }

    /**
     * Only the first child that contains the point is handled. The four effect items react only
     * while a listener is set.
     */
    private fun handleTap(ev: MotionEvent) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (isTouchInside(child, ev)) {
                when (child.id) {
                    R.id.b0 -> if (dragListener != null) {
                        updateSelection(child.id, !selectedStates[child.id]!!)
                        // The listener receives the state held before this tap, which is flipped
                        // only afterwards. For example, an unselected item is drawn selected,
                        // reported with false, then stored as true.
                        dragListener!!.onAction(Action.LVDONG, selectedStates[child.id]!!)
                        selectedStates[child.id] = !selectedStates[child.id]!!
                    }

                    R.id.a0 -> if (dragListener != null) {
                        updateSelection(child.id, !selectedStates[child.id]!!)
                        dragListener!!.onAction(Action.GUFENG, selectedStates[child.id]!!)
                        selectedStates[child.id] = !selectedStates[child.id]!!
                    }

                    R.id.d0 -> if (dragListener != null) {
                        updateSelection(child.id, !selectedStates[child.id]!!)
                        dragListener!!.onAction(Action.WUCAI, selectedStates[child.id]!!)
                        selectedStates[child.id] = !selectedStates[child.id]!!
                    }

                    R.id.c0 -> if (dragListener != null) {
                        updateSelection(child.id, !selectedStates[child.id]!!)
                        dragListener!!.onAction(Action.MV, selectedStates[child.id]!!)
                        selectedStates[child.id] = !selectedStates[child.id]!!
                    }

                    R.id.Z -> dragListener?.onAction(Action.CLOSE, false)
                }
                break
            }
        }
    }

    private fun prepareDrag() {
        cacheSize()
        updateParentBounds()
        initialized = true
    }

    /**
     * The bounds are the parent's own size, so the view may move from 0 up to the parent's width
     * and height in parent coordinates.
     */
    private fun updateParentBounds() {
        val parentLayout = parent as View
        minX = 0f
        maxX = parentLayout.width.toFloat()

        minY = 0f
        maxY = parentLayout.height.toFloat()
    }

    private fun cacheSize() {
        width = getWidth()
        offsetX = 0f
        height = getHeight()
        offsetY = 0f

    }

    fun resetTranslation() {
        translationX = 0f
        translationY = 0f
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        // offsetX is x minus rawX at the down, so adding it to the current rawX moves the view by
        // the distance the finger has travelled.
        val newX = event.rawX + offsetX
        val newXRange = floatArrayOf(newX, newX + width!!)
        if (newXRange[0] < minX) newXRange[0] = minX
        newXRange[1] = newXRange[0] + width!!
        // The right edge is clamped after the left, so it wins. With a parent 1000 wide and a view
        // 300 wide, a left of 800 gives a right of 1100, which becomes 1000 with a left of 700.
        if (newXRange[1] > maxX) {
            newXRange[1] = maxX
            newXRange[0] = newXRange[1] - width!!
        }
        val newY = event.rawY + offsetY
        val newYRange = floatArrayOf(newY, newY + height!!)
        if (newYRange[0] < minY) newYRange[0] = minY
        newYRange[1] = newYRange[0] + height!!
        if (newYRange[1] > maxY) {
            newYRange[1] = maxY
            newYRange[0] = newYRange[1] - height!!
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!initialized) {
                    prepareDrag()
                    val oldX = x
                    val oldY = y
                }
                downRawX = event.rawX
                downRawY = event.rawY
                offsetX = x - event.rawX
                offsetY = y - event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                // A zero-duration animation applies the clamped position at once.
                animate().x(newXRange[0] ).y(newYRange[0] ) .setDuration(0).start()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val dx = abs(event.rawX - downRawX)
                val dy = abs(event.rawY - downRawY)

                // A release counts as a tap only if it moved less than 5dp on both axes since the
                // down, for example under 15px at density 3.
                if ((dx < dpToPx(context, 5f)) &&
                    (dy < dpToPx(context, 5f))
                ) {
                    handleTap(event)
                    offsetX = 0f
                    offsetY = 0f
                }

            }

        }
        // Consuming every event means children never receive touches directly; taps reach them
        // only through handleTap.
        return true
    }

    fun setOnDragActionListener(listener: OnDragActionListener?) {
        dragListener = listener
    }

    // 由点击事件调用，更新当前选中和未选中
    fun updateSelection( selectedId: Int, status:Boolean) {
        // Shows status on the matching item and clears every other item, both on screen and in
        // selectedStates. The matching item's stored state is left for the caller to set.
        for (i in effectIds.indices) {
            if (effectIds[i] == selectedId) {
                findViewById<DanceeffectItem>(selectedId).updateSelected(status)
            } else {
                findViewById<DanceeffectItem>(effectIds[i]).updateSelected(false)
                selectedStates[effectIds[i]] = false
            }
        }
    }

    companion object {
        /**
         * Adds 0.5 before truncating to round to the nearest pixel: 5dp at density 2.75 gives
         * 13.75 + 0.5 = 14.25, so 14.
         */
        fun dpToPx(context: Context, dp: Float): Int {
            val density = context.resources.displayMetrics.density
            return (dp * density + 0.5f).toInt()
        }
    }
}
