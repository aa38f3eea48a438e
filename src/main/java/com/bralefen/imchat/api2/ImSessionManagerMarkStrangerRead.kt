package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.bralefen.imchat.api.ImApi
import com.bralefen.main.message.chatlist.MessageUnReadDotBean
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.manager.EventBusManager

internal fun markStrangerRead() {
    logMessage("ImSessionManager", "markStrangerRead")
    ImApi.getInstance().clearSystemUnread()
    // No dispatcher switch happens here, so these events are posted on the caller's thread.
    EventBusManager.getInstance().getEventBus().post(MessageUnReadNumBean(false))
    EventBusManager.getInstance().getEventBus().post(MessageUnReadDotBean(false))
}
