/*
 * Handles chat-room join status messages by type: type 1 triggers a quit-and-rejoin, while type
 * 10001 is logged as a join error and retried unless errno is 1614; other types do nothing.
 */
package com.bralefen.detail.watch.live.biz

import com.engine.logfile.logMessage
import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.handleReJoinChatRoomMsg` 内的监听器。 */
internal class ReJoinChatRoomCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<BaseChat> {
    override suspend fun emit(value: BaseChat) {
        val baseChat = value
        val tag = "LiveBizViewModel"
        if (baseChat.type == 1) {
            liveFragment.liveBizViewModel.quitAndReJoinChatRoom()
        } else if (baseChat.type == 10001) {
            logMessage(
                tag,
                "JoinRoom:ChatState.Error.ERROR_STATE_JOIN:, errno:${baseChat.errno}, relateId= ${liveFragment.relateId}"
            )
            // With errno 1614 only the log line is written, so no retry follows.
            if (baseChat.errno != 1614) {
                liveFragment.liveBizViewModel.retryJoinChatRoom()
            }
        }
    }
}
