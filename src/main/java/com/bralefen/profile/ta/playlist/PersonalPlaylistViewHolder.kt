/*
 * Hosts PlaylistItemView inside a feed view holder. The ComposeView gets its content once, at
 * construction; later bindings only push a new item into a state flow that the composition
 * collects. Until updateItem is first called the flow holds null and nothing is drawn.
 */
package com.bralefen.profile.ta.playlist

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView

import com.bralefen.composeui.hjTheme
import com.bralefen.main.feed.FeedViewHolder

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class PersonalPlaylistViewHolder(private val composeView: ComposeView) : FeedViewHolder(composeView) {
    private val itemFlow = MutableStateFlow<PersonalPlaylistItem?>(null)

    init {
        composeView.setContent {
            val item by itemFlow.collectAsState()
            hjTheme {
                item?.let { PlaylistItemView(it) }
            }
        }
    }

    fun updateItem(item: PersonalPlaylistItem) {
        itemFlow.update { item }
    }
}
