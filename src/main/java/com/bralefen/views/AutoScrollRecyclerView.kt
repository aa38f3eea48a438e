package com.bralefen.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The random expedition's message log list (R.id.onGongList). RandomExpeditionOnGongDescAdapter
 * scrolls it to the newest row through its layout manager; startAutoScroll rolls a list slowly on
 * to its end (a pushed line), stopAutoScroll halts it.
 */
class AutoScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle) {

    private var target: RecyclerView? = null
    private val step = object : Runnable {
        override fun run() {
            val list = target ?: return
            if (list.canScrollVertically(1)) {
                list.scrollBy(0, STEP_PX)
                postDelayed(this, STEP_DELAY)
            } else {
                target = null
            }
        }
    }

    fun startAutoScroll(list: RecyclerView) {
        stopAutoScroll()
        target = list
        post(step)
    }

    fun stopAutoScroll() {
        target = null
        removeCallbacks(step)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }

    private companion object {
        const val STEP_PX = 2
        const val STEP_DELAY = 16L
    }
}
