/*
 * Applies one live layout state to the fragment. It first records the next page index as pending,
 * then takes one of two paths. NO_LAYOUT clears the position state and the dynamic view fragment.
 * A DyLiveLayout removes the old dynamic view and adds the new one once the container is visible.
 */
package com.bralefen.detail.watch.live

import com.engine.logfile.logMessage
import com.bralefen.detail.watch.live.syncbiz.DyLiveLayout
import com.bralefen.detail.watch.live.syncbiz.NO_LAYOUT
import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import kotlinx.coroutines.flow.first

class LiveLayoutHandler(private val fragment: LiveWatchContainerFragment) {
    suspend operator fun invoke(layout: SealedLiveLayoutState) {
        val containState = fragment.liveWatchViewModel
            .containerState
            .value
        logMessage(
            "LiveWatchContainer",
            "handleLiveLayout() called with: layout = $layout,containerState:$containState"
        )
        val pagePosition = fragment.getPagePosition()
        // The pending index is always one past the current page position, so position 2 gives 3,
        // and it is set before either branch runs.
        fragment.setPendingIndex(pagePosition + 1)
        when (layout) {
            NO_LAYOUT -> {
                fragment.resetPositionState()
                fragment.removeDyViewFragment()
            }
            is DyLiveLayout -> {
                fragment.removeDyViewFragment()
                // Waits until the container becomes visible before applying the layout
                fragment.liveWatchViewModel
                    .containerState
                    .first {
                        LiveLayoutVisibleLambda().invoke(it)
                    }
                // This is reached only after containerState has emitted VISIBLE.
                fragment.addDyViewFragment(layout)
            }
        }
    }
}
