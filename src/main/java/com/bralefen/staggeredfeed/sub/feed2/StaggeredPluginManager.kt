/*
 * Fans RecyclerView adapter change events and layout state out to a fixed list of feed plugins.
 * adapterObserver forwards six AdapterDataObserver callbacks to every plugin in list order,
 * passing the same positions, counts and payload unchanged. It has an effect only once the caller
 * registers it on an adapter. dispatchState hands a RecyclerView.State to each plugin's onState in
 * the same order. A plugin that throws stops delivery to the plugins after it.
 */
package com.bralefen.staggeredfeed.sub.feed2

import androidx.recyclerview.widget.RecyclerView
import com.bralefen.staggeredfeed.StaggeredFeedPlugin

class StaggeredPluginManager(val plugins: List<StaggeredFeedPlugin>) {

    val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            plugins.forEach { it.onChanged() }
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            plugins.forEach { it.onItemRangeChanged(positionStart, itemCount) }
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            plugins.forEach { it.onItemRangeInserted(positionStart, itemCount) }
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            plugins.forEach { it.onItemRangeMoved(fromPosition, toPosition, itemCount) }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            plugins.forEach { it.onItemRangeRemoved(positionStart, itemCount) }
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            plugins.forEach { it.onItemRangeChanged(positionStart, itemCount, payload) }
        }
    }

    fun dispatchState(state: RecyclerView.State) {
        plugins.forEach { it.onState(state) }
    }
}
