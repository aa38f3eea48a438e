package com.bralefen.detail.watch.live.biz

import android.app.Application
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatJoinSelf
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.bean.comment.GiftBean
import com.bralefen.detail.Comment.block.CommentAreaBlockManager
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The chat filters of the live room: blocked gift effects and unsupported chat types stay out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatFilterCollectorsTest {

    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @After
    fun tearDown() {
        CommentAreaBlockManager.blocked = false
        scope.cancel()
    }

    private fun gift(uid: String?) = ChatGift().apply {
        type = 30
        mAuthorBean = AuchorBean().apply { this.uid = uid }
        mGiftBean = GiftBean()
    }

    @Test
    fun blockedGiftEffectsOfOthersAreDropped_ownGiftsAndUnblockedRoomsPass() = runBlocking {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val manager = WatchLiveChatManager(
            scope, emptyFlow(), AuchorBean().apply { uid = "host" }, "me", "room1",
            emptyFlow<ChatJoinSelf>(), emptyMap()
        )
        val own = gift(UserUtilsLite.getUserId())
        val other = gift("someone")
        val passed = mutableListOf<ChatGift>()
        val collector = NotBlockedGiftCollector(FlowCollector { passed.add(it) }, manager)

        CommentAreaBlockManager.blocked = true
        collector.emit(other)
        collector.emit(own)
        assertEquals(listOf(own), passed)

        CommentAreaBlockManager.blocked = false
        collector.emit(other)
        assertEquals(listOf(own, other), passed)
    }

    @Test
    fun onlySupportedChatTypesPass() = runBlocking {
        val text = ChatMsg().apply { type = 9 }
        val passed = mutableListOf<BaseChat>()
        val collector = SupportedChatCollector(FlowCollector { passed.add(it) })
        flowOf(text, gift("someone")).collect(collector)
        assertEquals(listOf<BaseChat>(text), passed)
    }
}
