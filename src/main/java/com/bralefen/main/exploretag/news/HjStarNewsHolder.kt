/*
 * Draws one news row in a ComposeView whose content is set once, at construction, and reads the
 * item from a state flow. Binding only swaps the flow's value, so Compose redraws the row without
 * another setContent call.
 */
package com.bralefen.main.exploretag.news

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.bralefen.main.exploretag.feeds.container.NewItem
import com.bralefen.main.exploretag.news.composeview.NewItemUI
import kotlinx.coroutines.flow.MutableStateFlow

class HjStarNewsHolder(
    v: ComposeView,
    val itemClick: (String) -> Unit
) : NewsBaseViewHolder(v) {

    private val composeView = v

    private val itemState = MutableStateFlow<NewItem?>(null)

    init {
        composeView.run {
            setContent {
                val item = itemState.collectAsState().value
                // A null item draws with an empty string in every field.
                val img = item?.img ?: ""
                val title = item?.title ?: ""
                val subTitle = item?.subTitle ?: ""
                val scheme = item?.scheme ?: ""
                NewItemUI(icon = img, title = title, msg = subTitle, clickParam = scheme, itemClick = itemClick)
            }
        }
    }

    fun updateItem(position: Int, item: NewItem?) {
        itemState.value = item
    }
}
