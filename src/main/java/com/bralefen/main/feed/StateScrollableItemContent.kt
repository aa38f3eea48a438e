/*
 * Wraps the held content in a box sized to the lazy list's full viewport and centers it there, so
 * a single item can occupy the whole visible list area.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class StateScrollableItemContent(
    private val content: @Composable () -> Unit,
) {
    @Composable
    fun composeScrollableItem(item: LazyItemScope) {
        Box(
            modifier = with(item) {
                Modifier.fillParentMaxSize()
            },
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}
