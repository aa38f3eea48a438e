package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.bralefen.main.message.chatlist.MessageUnReadDotBean
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.manager.EventBusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun markPushAndUserRead() {
    logMessage("ImSessionManager", "markPushAndUserRead")
    ImSessionManager.markAllUserRead()
    PushDataManager.getInstance().markAllRead()
    // The badge events are posted on the main thread only after both user and push data are marked
    // read.
    withContext(Dispatchers.Main) {
        EventBusManager.getInstance().getEventBus().post(MessageUnReadDotBean(false))
        EventBusManager.getInstance().getEventBus().post(MessageUnReadNumBean(false))
    }
}
