package com.bralefen.detail.refactor

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bralefen.detail.WatchesListActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.push.service.ChatBeanFlow
import kotlinx.coroutines.launch

/**
 * Hands the support each chat of the activity's room on show (the room id is read per chat, so a
 * room switch takes the new room's) and the event bus's pushes, until the activity is destroyed.
 */
fun feedRoomChats(activity: WatchesListActivity, support: ChatPushSupport) {
    activity.lifecycleScope.launch {
        ChatBeanFlow.getChatFlow().collect { chat ->
            if (chat.roomId != null && chat.roomId == activity.relateId) {
                support.onChat(chat)
            }
        }
    }
    val bus = EventBusManager.getInstance().getEventBus()
    if (!bus.isRegistered(support)) {
        bus.register(support)
    }
    activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            bus.unregister(support)
        }
    })
}
