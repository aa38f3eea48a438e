/*
 * Renders one party room grid cell in Compose from a StateFlow that bind updates. The content is
 * set once in init and collects the flow. A click anywhere on the view reports the room held at
 * that moment and the adapter position. Small-cell mode and its scale are fixed for the life of
 * the holder.
 */
package com.bralefen.home.channels.hot

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.bralefen.baseui.R
import com.bralefen.composeui.main.list.PartyRoomGrid

class PartyRoomViewHolder(
    private val v: ComposeView,
    listener: Listener,
    private val isSmall: Boolean,
    private val smallScale: Float
) : HotViewHolder(v) {

    /**
     * Stays null until a HotPartyRoom is bound. While it is null the cell draws nothing and clicks
     * are ignored.
     */
    private val roomFlow = kotlinx.coroutines.flow.MutableStateFlow<HotPartyRoom?>(null)

    init {
        v.setContent {
            val room = roomFlow.collectAsState().value
            if (room != null) {
                // PartyRoomGrid takes no corner radius, so room.coverCornerRadius is not drawn.
                PartyRoomGrid(
                    avatar = room.avatar,
                    borderBg = room.borderBg,
                    cover = room.cover,
                    verifyIcon = room.verifyIcon,
                    roomCategory = room.roomCategory,
                    title = room.title,
                    titleImage = room.titleImage,
                    groupDesc = room.groupDesc,
                    onLineAvatars = room.onLineAvatars,
                    allCount = room.onLineCount,
                    partyRoomTitlePlaceholder = R.drawable.placeholder,
                    usePartyCell = isSmall,
                    partyCellScale = smallScale,
                )
            }
        }
        v.setOnClickListener {
            // The room is read at click time, so the click reports the most recently bound room.
            roomFlow.value?.let { listener.onRoomClick(it, bindingAdapterPosition) }
        }
    }

    /**
     * An item that is not a HotPartyRoom leaves roomFlow unchanged, so the previous room stays
     * drawn and clickable.
     */
    override fun bind(position: Int, item: HotItem) {
        resetView(view)
        (item as? HotPartyRoom)?.let {
            roomFlow.value = it
        }
    }

    interface Listener {
        fun onRoomClick(partyRoom: HotPartyRoom, position: Int)
    }
}
