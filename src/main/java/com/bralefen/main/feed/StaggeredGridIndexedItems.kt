/*
 * Draws one staggered-grid item by passing the index and the list element at that index to the
 * content lambda.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

internal class StaggeredGridIndexedItems(
    private val content: @Composable (Int, Any) -> Unit,
    private val items: List<Any>,
) {
    @Composable
    fun composeIndexedStaggeredItems(item: LazyStaggeredGridItemScope, index: Int) {
        // An index outside the list throws IndexOutOfBoundsException, for example index 3 on a
        // three-element list.
        content(index, items[index])
    }
}
