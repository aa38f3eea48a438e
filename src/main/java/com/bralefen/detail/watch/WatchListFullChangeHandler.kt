/*
 * Finds the nearest LiveWatchContainer by walking up parent fragments, falling back to the hosting
 * activity. It then collects that container's full-screen state, skipping emissions whose isFull
 * repeats the previous one.
 */
package com.bralefen.detail.watch

import androidx.fragment.app.Fragment
import com.bralefen.detail.watch.live.LiveWatchContainer
import kotlinx.coroutines.flow.distinctUntilChangedBy

internal suspend fun WatchListFragment.handleWatchFullChanged() {
    val container = (parentFragment?.let { parent ->
        var current: Fragment? = parent
        while (current != null && current !is LiveWatchContainer) {
            current = current.parentFragment
        }
        current as? LiveWatchContainer
    } ?: activity as? LiveWatchContainer)
    // With no container found, nothing is collected and the function returns at once.
    container?.fullStateFlow?.distinctUntilChangedBy { it.isFull }?.collect(WatchListFullStateCollector(this))
}
