/*
 * Reads ChatBeanFlow's chat flow through ChatTypeFilterFlow and then WaitChatJoinSelfFlow, and
 * first stops collecting after the first match. The cast holds because only ChatJoinSelf values
 * get through. The code then sets chatJoined, logs the join, emits the message on chatJoinFlow and
 * returns it.
 */
package com.bralefen.detail.watch.live.biz

import com.engine.logfile.logMessage
import com.bralefen.bean.chat.ChatJoinSelf
import com.bralefen.push.service.ChatBeanFlow
import com.bralefen.push.service.ChatTypeFilterFlow
import kotlinx.coroutines.flow.first

internal suspend fun LiveBizViewModel.awaitSelfJoinMessage(): ChatJoinSelf {
    val flow = ChatBeanFlow.getChatFlow()
    // first chat of type 14 that is a ChatJoinSelf
    return (WaitChatJoinSelfFlow(ChatTypeFilterFlow(flow, 14))
        .first() as ChatJoinSelf).also {
            chatJoined = true
            logMessage("LiveBizViewModel", "enterRoom,from:$from selfJoinMsg")
            chatJoinFlow.emit(it)
        }
}
