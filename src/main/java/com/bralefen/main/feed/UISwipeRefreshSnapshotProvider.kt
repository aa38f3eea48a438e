/*
 * Bundles a swipe-refresh layout, the list, grid and staggered-grid scroll states, an optional
 * callback and the refresh and load-more states into one zero-argument function object. Calling it
 * hands all seven captured values to currentSnapshot and returns that result, so callers can pass
 * it wherever a snapshot factory is expected.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.State

/**
 * Reference to [currentSnapshot] with the captured layout and scroll states,
 * producing a fresh [UISwipeRefreshSnapshot] on each call.
 */
internal class UISwipeRefreshSnapshotProvider(
    private val layout: UISwipeRefreshLayout,
    private val listState: LazyListState,
    private val callback: Function2<*, *, *>?,
    private val gridState: LazyGridState,
    private val staggeredGridState: LazyStaggeredGridState,
    private val onRefreshRequested: State<*>,
    private val onLoadMoreRequested: State<*>,
) : () -> UISwipeRefreshSnapshot {
    override fun invoke(): UISwipeRefreshSnapshot {
        // The arguments are positional, so they must stay in currentSnapshot's parameter order,
        // which puts callback between listState and gridState; a null callback is forwarded as
        // null.
        return currentSnapshot(
            layout,
            listState,
            callback,
            gridState,
            staggeredGridState,
            onRefreshRequested,
            onLoadMoreRequested,
        )
    }
}
