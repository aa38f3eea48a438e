/*
 * Draws one lazy-list item by passing the index and the list element at that index to the content
 * lambda.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LazyLayoutIndexedItems(
    private val content: @Composable (Int, Any) -> Unit,
    private val items: List<Any>,
) {
    @Composable
    fun composeIndexedLazyItems(item: LazyItemScope, index: Int) {
        // An index outside the list throws IndexOutOfBoundsException.
        content(index, items[index])
    }
}
