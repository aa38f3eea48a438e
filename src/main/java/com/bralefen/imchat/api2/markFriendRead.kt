/*
 * Clears unread state through ImApi.clearFocusedUnread, then posts unread-count and unread-dot
 * events with false; only the ImApi call and log text differ from markFocusRead.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.bralefen.imchat.api.ImApi
import com.bralefen.main.message.chatlist.MessageUnReadDotBean
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.manager.EventBusManager

suspend fun markFriendRead() {
    logMessage(
        "ImSessionManager", "markFriendRead"
    )
    ImApi.getInstance().clearFocusedUnread()
    EventBusManager.getInstance().getEventBus().post(MessageUnReadNumBean(false))
    EventBusManager.getInstance().getEventBus().post(MessageUnReadDotBean(false))
}
