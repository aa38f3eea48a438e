/*
 * Renders the held composable lambda as a lazy-grid item slot, with no index or element passed in.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class LazyGridItemSlot(
    private val content: @Composable () -> Unit,
) {
    @Composable
    fun composeGridItemSlot(item: LazyGridItemScope) {
        content()
    }
}
