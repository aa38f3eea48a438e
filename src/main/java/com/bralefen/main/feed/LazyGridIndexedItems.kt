/*
 * Draws one lazy-grid cell by passing the index and the list element at that index to the content
 * lambda.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class LazyGridIndexedItems(
    private val content: @Composable (Int, Any) -> Unit,
    private val items: List<Any>,
) {
    @Composable
    fun composeIndexedGridItems(item: LazyGridItemScope, index: Int) {
        // An index outside the list throws IndexOutOfBoundsException.
        content(index, items[index])
    }
}
