package com.bralefen.detail.watch.live.biz

import android.app.Application
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatGiftListRefresh
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Gift list refresh messages (418) schedule a refresh only for this room and while allowed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchGiftListRefreshTest {

    private fun refresh(room: String, start: Int, end: Int) = ChatGiftListRefresh().apply {
        type = 418
        roomId = room
        parseExtends(418, JSONObject().put("random", JSONObject().put("start", start).put("end", end)))
    }

    @Test
    fun onlyThisRoomsValidMessagesAreScheduled() = runBlocking {
        val scheduled = mutableListOf<IntRange>()
        val chats = flowOf<BaseChat>(refresh("other", 1, 2), refresh("r1", 3, 10), refresh("r1", 9, 4))
        chats.handleGiftListRefresh(this, "r1", { true }) { scheduled += it }.join()
        assertEquals(listOf(3..10), scheduled)

        chats.handleGiftListRefresh(this, "r1", { false }) { scheduled += it }.join()
        assertEquals(1, scheduled.size)
    }
}
