package com.bralefen.feeds

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the fold state of the linear feed rows across recycling: when a row's view is recycled its
 * state (FocusFeedUpdateInterface.getFeedState) is saved under the row's position, and the adapter
 * binds the row again with getState(position). reset() forgets everything (a new list).
 */
class LinearFeedStateManager {

    private val states = HashMap<Int, LinearFeedState>()

    fun getState(position: Int): LinearFeedState? = states[position]

    fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        if (view !is FocusFeedUpdateInterface) {
            return
        }
        var position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            position = holder.layoutPosition
        }
        if (position != RecyclerView.NO_POSITION) {
            states[position] = view.getFeedState()
        }
    }

    fun reset() {
        states.clear()
    }
}
