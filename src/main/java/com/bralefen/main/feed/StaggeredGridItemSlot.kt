/*
 * Renders the held composable lambda as a staggered-grid item slot, with no index or element
 * passed in.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

internal class StaggeredGridItemSlot(
    private val content: @Composable () -> Unit,
) {
    @Composable
    fun composeStaggeredItemSlot(item: LazyStaggeredGridItemScope) {
        content()
    }
}
