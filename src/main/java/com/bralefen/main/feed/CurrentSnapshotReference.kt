/*
 * Wraps the arguments for currentSnapshot in a function object, so that code holding only a () ->
 * UISwipeRefreshSnapshot can rebuild a snapshot on demand. Each invoke calls currentSnapshot again
 * with the same layout, list, grid and staggered-grid states, builder and state references.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.State

internal class CurrentSnapshotReference(
    private val layout: UISwipeRefreshLayout,
    private val listState: LazyListState,
    private val snapshotBuilder: (Int, Any?) -> Any?,
    private val gridState: LazyGridState,
    private val staggeredGridState: LazyStaggeredGridState,
    private val refreshStateRef: State<*>,
    private val loadMoreStateRef: State<*>
) : () -> UISwipeRefreshSnapshot {
    override fun invoke(): UISwipeRefreshSnapshot {
        return currentSnapshot(
            layout,
            listState,
            snapshotBuilder,
            gridState,
            staggeredGridState,
            refreshStateRef,
            loadMoreStateRef
        )
    }
}
