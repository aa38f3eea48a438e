/*
 * Runs a lane of animated item views, pulling items from a provider and letting at most
 * maxVisibleItems move at once. Each started item gets a view from the idle pool, or a new one,
 * which is added as a child and moved to movingViews. The item view calls back into this class.
 * onRightPassed tries to start the next item, and onFlyEnd detaches the view, tries any waiting
 * start, then returns the view to the pool. When the limit is reached, pendingMove records that
 * one start is waiting, and the next free slot starts it.
 */
package com.bralefen.detail.gradualfly

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.engine.logfile.LogManager
import com.bralefen.utils.DisplayUtils
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class GradualFlyView : RelativeLayout,
    GradualFlyItemView.onFlyListener {

    companion object {
        // Values reported by [state]
        private const val STATE_READY_ALL = 1
        private const val STATE_PENDING_ONE = 2
        private const val STATE_PAUSED = 3

        /**
         * Returns itemWidth + laneWidth minus the larger of itemWidth and the ceiling of
         * (laneWidth + itemWidth) / maxVisibleItems, or -1 for a non-positive width;
         * maxVisibleItems must be positive. Example: lane 1000, item 200, max 2 gives
         * ceil(1200/2)=600, so 1200-600=600; with max 10 the ceiling is 120, raised to 200, giving
         * 1000.
         */
        fun calcSpacing(laneWidth: Int, itemWidth: Int, maxVisibleItems: Int): Int {
            if (laneWidth <= 0 || itemWidth <= 0) return -1
            // Long arithmetic keeps the sum from overflowing Int, and adding maxVisibleItems - 1
            // rounds the division up.
            val avgSpacing = (laneWidth + itemWidth.toLong() + maxVisibleItems - 1) / maxVisibleItems
            val minLimit = itemWidth.toLong().coerceAtLeast(avgSpacing)
            val process = itemWidth.toLong() + laneWidth - minLimit
            return process.toInt()
        }

        fun isBelowLimit(activeCount: Int, maxVisibleItems: Int): Boolean {
            return activeCount < maxVisibleItems
        }
    }

    /**
     * Source of items to fly; returning null means nothing is queued right now.
     */
    interface FlyItemProvider {
        fun nextItem(): GradualFlyItem?
    }

    private var flyItemProvider: FlyItemProvider? = null
    private var maxVisibleItems = 2
    private var animationDuration = 0
    private val idleViews = LinkedList<GradualFlyItemView>() //清理下来的fly动画view
    private val movingViews = LinkedList<GradualFlyItemView>()//当前正在运动的动画view

    private val logManager = LogManager.getInstance()
    /**
     * While true, setVisibility only records the requested value and does not apply it.
     */
    private val visibilityLocked = AtomicBoolean(false)
    private val requestedVisibility = AtomicInteger(0)

    constructor(context: Context?) : super(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Builds a log string with the size and child bounds of the idle pool and of the moving list.
     */
    private fun dumpState(): String {
        val sb = StringBuilder()
        sb.append("flyQueue size:" + idleViews.size).append("\n")
        for (i in idleViews.indices) {
            val pv = idleViews[i]
            sb.append("flyQueue" + i + " " + pv.left + "," + pv.top + "," + pv.right + "," + pv.bottom)
        }
        sb.append("\n")
        sb.append("mCurrentMovings size :" + movingViews.size)
        for (i in movingViews.indices) {
            val pv = movingViews[i]
            sb.append("mCurrentMovings" + i + " " + pv.left + "," + pv.top + "," + pv.right + "," + pv.bottom)
        }
        return sb.toString()
    }

    /**
     * New views start invisible and report their progress back to this layout through the fly
     * listener.
     */
    private fun createItemView() = GradualFlyItemView(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        visibility = View.INVISIBLE
        setOnFlyListener(this@GradualFlyView)
    }

    /**
     * Detaches the view if it is a child here and pools it, skipping views already in the pool.
     */
    private fun recycleView(flyItemView: GradualFlyItemView) {
        if (flyItemView.parent === this) {
            removeView(flyItemView)
        }
        if (!idleViews.contains(flyItemView)) {
            idleViews.add(flyItemView)
        }
    }

    /**
     * Starts the waiting item only if one is flagged and a slot is free. If the provider has
     * nothing, the lane is marked ready instead.
     */
    private fun startPendingItem() {
        if (state == STATE_PAUSED) return
        if (pendingMove && isBelowLimit(movingViews.size, maxVisibleItems)) {
            pendingMove = false
            val nextItem = flyItemProvider?.nextItem()
            if (nextItem != null) {
                startFly(nextItem)
            } else {
                state = STATE_READY_ALL
            }
        }
    }

    /**
     * With the lane full, it records a waiting start. Otherwise it starts one only if a start was
     * already waiting.
     */
    private fun requestStart() {
        if (state == STATE_PAUSED) return
        if (!isBelowLimit(movingViews.size, maxVisibleItems)) {
            pendingMove = true
            state = STATE_PENDING_ONE
        } else {
            startPendingItem()
        }
    }

    /**
     * Returns false when the limit blocks a new start, leaving it waiting for a later free slot,
     * and true otherwise, including while paused.
     */
    override fun onRightPassed(flyItemView: GradualFlyItemView?, rightX: Float): Boolean {
        if (state == STATE_PAUSED) return true
        if (!isBelowLimit(movingViews.size, maxVisibleItems)) {
            pendingMove = true
            state = STATE_PENDING_ONE
            return false
        }

        val nextFlyItem = flyItemProvider!!.nextItem()
        pendingMove = false
        if (nextFlyItem != null) {
            startFly(nextFlyItem)
        } else {
            state = STATE_READY_ALL
        }

        return true
    }

    /**
     * Null views are ignored.
     */
    override fun onFlyEnd(flyItemView: GradualFlyItemView?) {
        if (flyItemView == null) {
            return
        }
        movingViews.remove(flyItemView)
        if (flyItemView.parent === this) {
            removeView(flyItemView)
        }
        // This runs before the finished view is pooled, so a start here polls a different idle
        // view or creates a new one.
        startPendingItem()

        if (!idleViews.contains(flyItemView)) {
            idleViews.add(flyItemView)
        }
    }

    /**
     * Pauses so callbacks are ignored while each moving view is reset and pooled. It then drops
     * any waiting start and goes back to ready.
     */
    fun clearAll() {
        state = STATE_PAUSED
        // Iterates over a copy so that changes to movingViews during reset or recycling do not
        // disturb the loop.
        val copyList = ArrayList<GradualFlyItemView>()
        copyList.addAll(movingViews)
        for (cmi in copyList) {
            cmi.reset()
            recycleView(cmi)
        }
        copyList.clear()
        movingViews.clear()
        pendingMove = false
        state = STATE_READY_ALL
    }

    /**
     * STATE_READY_ALL once the provider runs dry, STATE_PENDING_ONE after a start or while a start
     * waits, STATE_PAUSED only during clearAll.
     */
    var state = STATE_READY_ALL
        private set

    /**
     * True when one start is waiting for a free slot.
     */
    private var pendingMove = false

    /**
     * Releases and forgets every pooled view. Views still moving are not touched.
     */
    fun releaseIdleViews() {
        for (view in idleViews) {
            view.release()
        }
        idleViews.clear()
    }

    fun setAnimationDuration(duration: Int) {
        this.animationDuration = duration
    }

    fun setFlyItemProvider(provider: FlyItemProvider?) {
        this.flyItemProvider = provider
    }

    /**
     * Raising the limit lets a start that was waiting begin at once.
     */
    fun setMaxVisibleItems(maxItems: Int) {
        this.maxVisibleItems = maxItems
        requestStart()
    }

    /**
     * Reuses a pooled view if there is one and attaches it only if it is not already a child. The
     * item view receives the duration and the limit.
     */
    fun startFly(flyItem: GradualFlyItem) {
        try {
            var iv = idleViews.poll()
            if (iv == null) {
                iv = createItemView()
                logManager.writeLog("GradualFlyManager", "flyitemview for use:" + dumpState())
            }
            movingViews.add(iv)
            if (iv.parent !== this) {
                addView(iv)
            }
            iv.startFly(flyItem, animationDuration, maxVisibleItems)
            state = STATE_PENDING_ONE
        } catch (e: Exception) {
            logManager.writeLog("GradualFlyManager", "startAnimator exception:" + e.message)
            logManager.writeLog("GradualFlyManager", dumpState())
            state = STATE_READY_ALL
        }
    }

    /**
     * Once the width is constrained, each child measured narrower than the screen is measured
     * again at exactly the screen width, keeping its own height rule.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        if (modeWidth == MeasureSpec.UNSPECIFIED) return

        val childCount = childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val recyclerView = getChildAt(i)
                val lp = recyclerView.layoutParams as LayoutParams

                val hPadding: Int
                val vPadding: Int
                // From API 23 targets on, child margins also count against the available height.
                if (context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                    hPadding = paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin
                    vPadding = paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin
                } else {
                    hPadding = paddingLeft + paddingRight
                    vPadding = paddingTop + paddingBottom
                }

                val screenWidth = DisplayUtils.getScreenWidth()
                if (recyclerView.measuredWidth < screenWidth) {
                    recyclerView.measure(
                        MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height)
                    )
                }

            }
        }
    }

    /**
     * The last requested value is always stored, whether or not it is applied now.
     */
    override fun setVisibility(visibility: Int) {
        requestedVisibility.set(visibility)
        if (!visibilityLocked.get()) {
            super.setVisibility(visibility)
        }
    }
}
