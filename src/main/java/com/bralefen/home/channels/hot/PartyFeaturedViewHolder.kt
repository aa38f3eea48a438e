/*
 * Shows a featured party card block inside a RecyclerView row using Compose. The content is set
 * once in init and reads a snapshot state that bind replaces, so rebinding recomposes the same
 * content instead of setting it again. Card clicks are turned into a position label built from the
 * card area and index, then passed to the listener together with the click target. The grid layout
 * comes in as shared State, so a change to it recomposes every holder that reads it.
 */
package com.bralefen.home.channels.hot

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.composeui.hjTheme
import com.bralefen.composeui.main.list.PartyFeaturedCardArea
import com.bralefen.composeui.main.list.PartyFeaturedGridLayout
import com.bralefen.composeui.main.list.PartyFeatured

class PartyFeaturedViewHolder(
    composeView: ComposeView,
    private val gridLayout: State<PartyFeaturedGridLayout>,
    private val listener: Listener?
) : HotViewHolder(composeView) {

    /**
     * Holds the bound item. While it is null, either before the first bind or after binding a
     * non-featured item, the row draws nothing.
     */
    private val featuredState = mutableStateOf<HotPartyFeatured?>(null)
    private var featured by featuredState

    init {
        // When listener is null, onClick is passed as null rather than as a no-op lambda.
        composeView.setContent {
            hjTheme {
                featured?.let { featured ->
                    PartyFeatured(
                        uiModel = featured.content,
                        gridLayout = gridLayout.value,
                        modifier = Modifier.padding(vertical = 6.dp),
                        onClick = listener?.let {
                            { target: String, area: PartyFeaturedCardArea, index: Int ->
                                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                                    // This runs only while the holder has an adapter position.
                                    // LEFT and RIGHT_BOTTOM labels use a 1-based index, so index 0
                                    // gives a label ending in 1. RIGHT_TOP ignores the index.
                                    val position = when (area) {
                                        PartyFeaturedCardArea.LEFT -> "左侧大Banner${index + 1}"
                                        PartyFeaturedCardArea.RIGHT_TOP -> "右上卡片"
                                        PartyFeaturedCardArea.RIGHT_BOTTOM -> "右下卡片${index + 1}"
                                    }
                                    listener.onCardClick(target, position)
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    override fun bind(position: Int, item: HotItem) {
        // The safe cast turns any other item type into null, which clears the card.
        featured = item as? HotPartyFeatured
    }

    interface Listener {
        fun onCardClick(target: String, position: String)
    }
}
