/*
 * Extends the chat list listener with a supplier of the Auchor header view; returning null makes
 * RoomChatListItemAdapter create no header row.
 */
package com.bralefen.main.message.chatlist.adapter

import com.bralefen.main.message.chatlist.ChatListItemAdapterListener
import com.bralefen.main.message.chatlist.RoomChatListAuchorHeaderView

interface RoomChatListItemAdapterListener : ChatListItemAdapterListener {

    fun getAuchorHeaderView(): RoomChatListAuchorHeaderView?
}
