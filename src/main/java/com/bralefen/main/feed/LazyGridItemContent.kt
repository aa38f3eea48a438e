/*
 * Renders the held composable lambda as a lazy-grid item, giving it no index, element or scope.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class LazyGridItemContent(
    private val content: @Composable () -> Unit,
) {
    @Composable
    fun composeGridItem(item: LazyGridItemScope) {
        content()
    }
}
