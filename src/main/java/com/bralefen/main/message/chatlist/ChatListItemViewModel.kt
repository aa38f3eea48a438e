package com.bralefen.main.message.chatlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.imchat.api2.ImSessionItem
import com.bralefen.imchat.api2.ImSessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The sessions of one conversation list ([type], see ChatType) as rows. Pinning and deleting go
 * to ImSessionManager, whose reload brings the changed list back.
 */
open class ChatListItemViewModel(app: Application, private val type: Int) : AndroidViewModel(app) {

    private val _chatListFlow = MutableStateFlow<List<SealedChatList>>(emptyList())

    /** The rows, in the order of the sessions. */
    val chatListFlow: StateFlow<List<SealedChatList>> = _chatListFlow

    @Volatile
    private var sessionItems: List<ImSessionItem> = emptyList()

    private var observeJob: Job? = null

    /** Starts following the list's sessions; a second call does nothing. */
    fun observeSessions() {
        if (observeJob != null) return
        observeJob = repeatOnUidChanged(viewModelScope, type) { flow ->
            flow?.collect { list ->
                val items = filterSessionItems(list.items)
                sessionItems = items
                _chatListFlow.value = items.map { toSealedChatList(it) }
            }
        }
    }

    /** Has ImSessionManager load the sessions again; the new list comes back through the flow. */
    fun reloadSessions() {
        ImSessionManager.onContactBeanChanged()
    }

    /** Lets a list keep, drop or reorder the sessions before they become rows. */
    protected open fun filterSessionItems(sessionItemList: List<ImSessionItem>): List<ImSessionItem> = sessionItemList

    /** The session shown at row [position], null when there is none. */
    fun getItemAt(position: Int): ImSessionItem? = sessionItems.getOrNull(position)

    fun setStick(sessionItem: ImSessionItem, stick: Boolean) {
        ImSessionManager.toggleStickSession(sessionItem, stick)
    }

    /** Deletes the session's messages older than [deleteTime]. */
    fun deleteSession(sessionItem: ImSessionItem, deleteTime: Long) {
        ImSessionManager.deleteSession(listOf(sessionItem), deleteTime)
    }
}
