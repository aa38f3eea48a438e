/*
 * Marks all messages read through ImApi, then posts unread-count and unread-dot events built with
 * true so listeners can refresh.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.bralefen.imchat.api.ImApi
import com.bralefen.main.message.chatlist.MessageUnReadDotBean
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.manager.EventBusManager

suspend fun markAllUserRead() {
    logMessage(
        "ImSessionManager", "markAllUserRead"
    )
    // Events are posted only after this call returns; if it throws, neither is sent.
    ImApi.getInstance().markAllMessagesRead()
    EventBusManager.getInstance().getEventBus().post(MessageUnReadNumBean(true))
    EventBusManager.getInstance().getEventBus().post(MessageUnReadDotBean(true))
}
