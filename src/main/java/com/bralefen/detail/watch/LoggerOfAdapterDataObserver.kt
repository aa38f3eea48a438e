/*
 * Receives a RecyclerView adapter's change notifications, with one override per
 * AdapterDataObserver callback. Each range callback builds a text describing its arguments.
 */
package com.bralefen.detail.watch

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter数据观察器
 */
class LoggerOfAdapterDataObserver(private val tag: String) : RecyclerView.AdapterDataObserver() {

    /**
     * Sent for a whole-data-set change, which carries no range to describe.
     */
    override fun onChanged() {

    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        "onItemRangeChanged() called with: positionStart = $positionStart, itemCount = $itemCount"
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        "onItemRangeInserted() called with: positionStart = $positionStart, itemCount = $itemCount"
    }

    /**
     * Moves report source index, target index and a count; RecyclerView's notifyItemMoved passes a
     * count of 1.
     */
    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        "onItemRangeMoved() called with: fromPosition = $fromPosition, toPosition = $toPosition, itemCount = $itemCount"
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        "onItemRangeRemoved() called with: positionStart = $positionStart, itemCount = $itemCount"
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        "onItemRangeChanged() called with: positionStart = $positionStart, itemCount = $itemCount, payload = $payload"
        // The payload variant forwards to the two-argument overload, so both notifications end up
        // handled alike.
        onItemRangeChanged(positionStart, itemCount)
    }

    override fun onStateRestorationPolicyChanged() {
    }
}
