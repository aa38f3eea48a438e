/*
 * Renders the held composable lambda as a lazy-list item slot, with no index or element passed in.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LazyLayoutItemSlot(
    private val content: @Composable () -> Unit,
) {
    @Composable
    fun composeLazyItemSlot(item: LazyItemScope) {
        content()
    }
}
