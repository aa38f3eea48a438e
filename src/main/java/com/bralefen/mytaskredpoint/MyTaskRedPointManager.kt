package com.bralefen.mytaskredpoint

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * The red points of the task entry in a live room. Each push of a red-point type (refreshRedPoint)
 * adds one unread item of that type and tells the more-listener; updateRedPoint sets the task red
 * point's count; refresh announces the tip count (the sum of all types) again, after a delay in
 * ms. Released with the room.
 */
class MyTaskRedPointManager(
    activity: Activity?,
    private var moreRedPointListener: MoreRedPointListener?,
    private var tipCountListener: TipCountListener?
) {
    private val handler = Handler(Looper.getMainLooper())
    private val counts = LinkedHashMap<Int, Int>()
    private var released = activity == null || activity.isFinishing

    private val announce = Runnable { tipCountListener?.onTipCount(counts.values.sum()) }

    fun refreshRedPoint(type: Int) {
        if (released) return
        val count = (counts[type] ?: 0) + 1
        counts[type] = count
        moreRedPointListener?.onMoreRedPoint(type, count)
        refresh(0)
    }

    fun updateRedPoint(redPoint: Int) {
        if (released) return
        counts[TASK_TYPE] = maxOf(0, redPoint)
        moreRedPointListener?.onMoreRedPoint(TASK_TYPE, counts[TASK_TYPE] ?: 0)
        refresh(0)
    }

    fun refresh(delayMs: Int) {
        if (released) return
        handler.removeCallbacks(announce)
        if (delayMs <= 0) announce.run() else handler.postDelayed(announce, delayMs.toLong())
    }

    fun release() {
        released = true
        handler.removeCallbacks(announce)
        moreRedPointListener = null
        tipCountListener = null
        counts.clear()
    }

    private companion object {
        /** The type of the task red point itself (the room pushes 200100 and 200103 for it). */
        const val TASK_TYPE = 200100
    }
}
