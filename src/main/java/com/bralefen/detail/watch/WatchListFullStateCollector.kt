/*
 * Applies each full-screen state by hiding dynamic content and updating the view model to match
 * isFull. Only for a non-negative requestPosition does it then set pre mode to the opposite of
 * isFull.
 */
package com.bralefen.detail.watch

import com.bralefen.detail.watch.live.LiveWatchFullState
import kotlinx.coroutines.flow.FlowCollector

class WatchListFullStateCollector(
    private val fragment: WatchListFragment
) : FlowCollector<LiveWatchFullState> {

    override suspend fun emit(value: LiveWatchFullState) {
        handleState(value)
    }

    private suspend fun handleState(state: LiveWatchFullState) {
        val full = state.isFull
        fragment.setHideDynamic(full)
        fragment.viewModel.updateWatchFull(full)
        if (state.requestPosition < 0) {
            return
        }
        fragment.applyPreMode(!full)
    }
}
