/*
 * Renders the held composable lambda as a staggered-grid item, giving it no index, element or
 * scope.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

internal class StaggeredGridItemContent(
    private val content: @Composable () -> Unit,
) {
    @Composable
    fun composeStaggeredItem(item: LazyStaggeredGridItemScope) {
        content()
    }
}
