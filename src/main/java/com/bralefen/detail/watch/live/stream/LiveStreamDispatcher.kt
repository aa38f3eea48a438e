/*
 * Funnels live stream updates from two sources, a chat stream and directly supplied stream data,
 * into one flow. Each source lives in its own state flow, chat streams are converted to
 * LiveStreamData on the way out, and collectors see whichever source emitted most recently.
 */
package com.bralefen.detail.watch.live.stream

import com.bralefen.bean.chat.ChatStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update

class LiveStreamDispatcher {
    private val streamData = MutableStateFlow<LiveStreamData?>(null)
    private val chatStream = MutableStateFlow<ChatStream?>(null)
    private val mappedStreamData: Flow<LiveStreamData?> = chatStream.map { chatStream ->
        chatStream?.run {
            LiveStreamData(
                type = streamType,
                stream = stream ?: "",
                relay = relay,
                pullUrl = pullUrl,
                encode = encode
            )
        }
    }

    /**
     * Both state flows start at null, so a new collector first gets null from each source; a state
     * flow does not re-emit a value equal to its current one.
     */
    val streamDataFlow: Flow<LiveStreamData?> = merge(mappedStreamData, streamData)

    fun setChatStream(chatStream: ChatStream) {
        this.chatStream.update { chatStream }
    }

    fun setStreamData(liveStreamData: LiveStreamData?) {
        streamData.update { liveStreamData }
    }

}
