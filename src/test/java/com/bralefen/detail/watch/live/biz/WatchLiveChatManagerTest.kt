package com.bralefen.detail.watch.live.biz

import android.app.Application
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatPRoomInComeBean
import com.bralefen.bean.comment.GiftBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The room's income shown to viewers: from gifts to the author and from public-room income messages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchLiveChatManagerTest {

    @Test
    fun authorIncomeFromGiftsAndRoomIncome() = runBlocking {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val scope = CoroutineScope(Dispatchers.Default)
        val chats = MutableSharedFlow<BaseChat>(extraBufferCapacity = 10)
        val author = AuchorBean().apply { uid = "a1" }
        val manager = WatchLiveChatManager(scope, chats, author, "me", "r1", emptyFlow(), emptyMap())
        try {
            val giftIncome = async(start = CoroutineStart.UNDISPATCHED) { manager.giftIncomeFlow.first() }
            val roomIncome = async(start = CoroutineStart.UNDISPATCHED) { manager.syncIncomeFlow.first() }
            chats.emit(ChatGift().apply {
                type = 30
                mAuthorBean = AuchorBean().apply { uid = "fan" }
                mReceiver = AuchorBean().apply { uid = "a1" }
                mGiftBean = GiftBean()
                receiver_income_p_single_feed = 500L
            })
            chats.emit(ChatPRoomInComeBean().apply {
                mIncomeList.add(ChatPRoomInComeBean.IncomeItem().apply { uid = "other"; count = 7L })
                mIncomeList.add(ChatPRoomInComeBean.IncomeItem().apply { uid = "a1"; count = 42L })
            })
            assertEquals(500L, withTimeout(2_000) { giftIncome.await() })
            assertEquals(42L, withTimeout(2_000) { roomIncome.await() })
        } finally {
            scope.cancel()
        }
    }
}
