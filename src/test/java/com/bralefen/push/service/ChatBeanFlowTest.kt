package com.bralefen.push.service

import android.app.Application
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatRuleBean
import com.bralefen.bean.chat.ChatStatus
import com.engine.utils.JSONUtils
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Room chats reach the chat flow; a directed chat only when one of its rules selects the user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatBeanFlowTest {

    @Test
    fun directedChatEntersTheFlowAsItsPlainTypeOnlyWhenARulePasses() = runBlocking {
        val received = mutableListOf<BaseChat>()
        val job = launch(start = CoroutineStart.UNDISPATCHED) {
            ChatBeanFlow.getChatFlow().collect { received.add(it) }
        }
        val highLevelsOnly = JSONUtils.fromJson(ChatRuleBean::class.java,
            "{\"list_id\":\"r1\",\"term\":{\"level\":{\"min\":1000,\"max\":2000}}}")
        ChatBeanFlow.emitChat2(ChatStatus().apply { type = 259; rule = listOf(highLevelsOnly) })
        ChatBeanFlow.emitChat2(ChatStatus().apply { type = 259 })
        ChatBeanFlow.emitChat2(ChatStatus().apply { type = 3 })
        yield()
        job.cancel()
        assertEquals(listOf(9, 3), received.map { it.type })
    }
}
