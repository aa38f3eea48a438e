/*
 * Forwards each stream-change chat to the fragment's listener; when no listener is set, the chat
 * is dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatStream
import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.handleStreamChange` 内的监听器。 */
internal class StreamChangeCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<ChatStream> {
    override suspend fun emit(value: ChatStream) {
        liveFragment.listener?.showChatStream(value)
    }
}
