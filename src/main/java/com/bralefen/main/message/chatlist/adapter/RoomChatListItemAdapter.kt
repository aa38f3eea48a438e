/*
 * Builds the Auchor header row from a view supplied by the listener; every other case is handled
 * by the base chat list adapter.
 */
package com.bralefen.main.message.chatlist.adapter

import android.view.ViewGroup
import com.bralefen.main.message.chatlist.BaseViewHolder
import com.bralefen.main.message.chatlist.ChatListItemAdapter
import com.bralefen.main.message.chatlist.viewholder.ItemRoomAuchorHeaderViewHolder

class RoomChatListItemAdapter(
    private val adapterListener:RoomChatListItemAdapterListener,
    isShowOnLine: Boolean
) : ChatListItemAdapter(adapterListener, isShowOnLine, false) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Without a header view from the listener, every view type, including 18, falls back to
        // the base adapter's holders.
        val view = adapterListener.getAuchorHeaderView() ?: return super.onCreateViewHolder(parent, viewType)
        // 18: 主播头部条目类型
        if (viewType == 18) {
            // The listener's view becomes the row's item view, so the adapter creates no layout
            // for this type.
            return ItemRoomAuchorHeaderViewHolder(view, adapterListener)
        }
        return super.onCreateViewHolder(parent, viewType)
    }
}
