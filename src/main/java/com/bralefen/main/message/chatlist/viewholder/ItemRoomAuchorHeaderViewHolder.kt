/*
 * Holds a RoomChatListAuchorHeaderView as its item view, so the adapter can put that view in the
 * list as view type 18 without any binding of its own.
 */
package com.bralefen.main.message.chatlist.viewholder

import com.bralefen.main.message.chatlist.BaseViewHolder
import com.bralefen.main.message.chatlist.RoomChatListAuchorHeaderView
import com.bralefen.main.message.chatlist.adapter.RoomChatListItemAdapterListener

class ItemRoomAuchorHeaderViewHolder(
    itemView: RoomChatListAuchorHeaderView,
    listener: RoomChatListItemAdapterListener
) : BaseViewHolder(itemView)
