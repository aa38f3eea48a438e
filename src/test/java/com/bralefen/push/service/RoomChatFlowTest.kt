package com.bralefen.push.service

import android.app.Application
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatCountDownChat
import com.bralefen.detail.watch.live.biz.TopLayoutChatFlow
import com.bralefen.network.HttpUtilsLite
import com.bralefen.push.bean.TimeGiftInfo
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Room chats picked out of the chat stream by type, and the count-down chat read from its JSON. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoomChatFlowTest {

    private fun chats(vararg types: Int) =
        types.asList().asFlow().map { t -> ChatCountDownChat().apply { type = t } as BaseChat }

    @Test
    fun subscriptAndTopLayoutFlowsKeepOnlyTheirTypes() = runBlocking {
        val subscript = chats(9, 265, 282, 413, 131).filterSubscript().toList().map { it.type }
        assertEquals(listOf(265, 413), subscript)
        val top = TopLayoutChatFlow(chats(9, 265, 282, 356, 131)).toList().map { it.type }
        assertEquals(listOf(282, 356), top)
    }

    @Test
    fun countDownChatKeepsWatchTimersInMilliseconds() {
        val chat = ChatCountDownChat()
        val json = JSONObject(
            """{"list":[{"count_down_id":"cd-1","exipre_time":1700000000,"target":30,"action":"watch_current_live"}]}"""
        )
        assertTrue(chat.parseExtends(0, json))
        assertEquals(1, chat.timerList.size)
        val timer = chat.timerList[0]
        assertEquals("cd-1", timer.id)
        assertEquals(30000L, timer.countdowntime)
        assertEquals(1700000000000L, timer.timeout)

        // another action is read but not kept
        assertTrue(chat.parseExtends(0, JSONObject("""{"list":[{"count_down_id":"cd-2","target":5,"action":"share"}]}""")))
        assertTrue(chat.timerList.isEmpty())
    }

    @Test
    fun countDownChatRefusesAMissingOrMistypedList() {
        val chat = ChatCountDownChat()
        assertFalse(chat.parseExtends(0, JSONObject("""{"other":1}""")))
        assertFalse(chat.parseExtends(0, JSONObject("""{"list":"cd-1"}""")))
        assertFalse(chat.parseExtends(0, null))
    }

    @Test
    fun timeGiftTimesOutByTheServerClock() {
        HttpUtilsLite.setServerTime(2_000_000_000L)
        assertFalse(TimeGiftInfo("g1", 0, 2_000_000_000L).isTimeOut())
        assertTrue(TimeGiftInfo("g1", 0, 1_999_999_999L).isTimeOut())
    }
}
