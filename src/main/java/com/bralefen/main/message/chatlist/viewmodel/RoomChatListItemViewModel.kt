/*
 * Adds a collector to the base view model that keeps the latest items from the flow given to the
 * repeatOnUidChanged block for ChatType.noticeType. filterSessionItems defers to the base, so the
 * matching session is still moved to the front of the list.
 */
package com.bralefen.main.message.chatlist.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bralefen.imchat.api2.ImSessionItem
import com.bralefen.imchat.api2.SessionItemList
import com.bralefen.main.message.chatlist.ChatType
import com.bralefen.main.message.chatlist.repeatOnUidChanged
import kotlinx.coroutines.flow.Flow

class RoomChatListItemViewModel(app: Application, type: Int) : RoomChatListItemBaseViewModel(app, type) {

    /**
     * Replaced with the items of each SessionItemList the flow emits.
     */
    private var items: List<ImSessionItem> = emptyList()

    init {
        repeatOnUidChanged(viewModelScope, ChatType.noticeType) { flow: Flow<SessionItemList>? ->
            flow?.collect {
                items = it.items
            }
        }
    }

    override fun filterSessionItems(sessionItemList: List<ImSessionItem>): List<ImSessionItem> {
        return super.filterSessionItems(sessionItemList)
    }

}
