package com.bralefen.detail.watch.live.stream

import com.bralefen.bean.chat.ChatStream
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** A stream change pushed through the room's chat becomes the room's stream data. */
class LiveStreamDispatcherTest {

    @Test
    fun chatStreamBecomesStreamDataWithEmptyStreamForNull() = runBlocking {
        val dispatcher = LiveStreamDispatcher()
        dispatcher.setChatStream(ChatStream().apply {
            streamType = 1
            stream = null
            pullUrl = "rtmp://pull"
            encode = "h265"
        })
        val data = dispatcher.streamDataFlow.filterNotNull().first()
        assertEquals(LiveStreamData(1, "", null, "rtmp://pull", "h265"), data)
    }
}
