/*
 * Renders the held composable lambda as a lazy-list item, giving it no index, element or scope.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LazyLayoutItemContent(
    private val content: @Composable () -> Unit,
) {
    @Composable
    fun composeLazyItem(item: LazyItemScope) {
        content()
    }
}
