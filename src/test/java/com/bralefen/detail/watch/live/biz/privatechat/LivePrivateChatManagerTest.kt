package com.bralefen.detail.watch.live.biz.privatechat

import android.app.Application
import android.os.Looper
import com.bralefen.imchat.ImTestStore
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.manager.DbManager
import com.bralefen.user.UserUtilsLite
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The room's private-chat dot follows the user's private chats. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePrivateChatManagerTest {

    private val dots = mutableListOf<Boolean>()
    private val manager = LivePrivateChatManager(object : LivePrivateChatManager.LivePrivateChatListener {
        override fun updateSixinIndicator(bool: Boolean) {
            dots.add(bool)
        }
    })

    @Before
    fun signIn() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "701").commit()
        ImTestStore.freshDatabase(app)
    }

    private fun awaitDots(count: Int) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dots.size >= count) return
            Thread.sleep(10)
        }
    }

    @Test
    fun anUnreadChatShowsTheDot_allReadHidesIt_afterReleaseNothingIsShown() {
        manager.queryUnRead()
        awaitDots(1)
        assertEquals(listOf(false), dots)

        DbManager.getInstance().save(ContactBean().apply {
            setUserid("91")
            setOwner("701")
            setUnreadCount(2)
        })
        manager.onEventMainThread(MessageUnReadNumBean(false))
        awaitDots(2)
        assertEquals(listOf(false, true), dots)

        manager.onEventMainThread(MessageUnReadNumBean(true))
        assertEquals(listOf(false, true, false), dots)

        manager.release()
        manager.queryUnRead()
        awaitDots(4)
        assertEquals(3, dots.size)
    }
}
