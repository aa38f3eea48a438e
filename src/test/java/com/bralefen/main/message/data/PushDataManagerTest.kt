package com.bralefen.main.message.data

import android.app.Application
import com.bralefen.manager.DbManager
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushCommentBean
import com.bralefen.push.bean.PushNotificationBean
import com.bralefen.user.UserUtilsLite
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The message centre's stored pushes: the user's own rows, grouped into secretary and dynamic, read per group. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushDataManagerTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "9").commit()
        DbManager.init(app)
    }

    private fun <T : BasePushMessage> T.stored(self: String, type: Int, time: Long): T = apply {
        selfId = self; mType = type; mTime = time
        DbManager.getInstance().save(this)
    }

    @Test
    fun groupsAreCountedAndReadApart() {
        val mention = PushNotificationBean().stored("9", PushDataManager.MTYPE_MENTION, 1)
        PushNotificationBean().stored("9", 23, 3)
        PushCommentBean().stored("9", 24, 2)
        PushCommentBean().stored("8", 24, 4)
        val manager = PushDataManager.getInstance()

        assertEquals(1L, manager.countSecretaryUnread())
        assertEquals(2L, manager.countDynamicUnread())
        assertEquals(listOf(mention._id), manager.findNotifications(PushNotificationBean::class.java, true).map { it._id })

        manager.markSecretaryMessageRead()
        assertEquals(0L, manager.countSecretaryUnread())
        assertEquals(2, manager.unreadCount)

        manager.markDynamicMessageRead(24)
        assertEquals(1L, manager.countDynamicUnread())

        val unread = AtomicBoolean(false)
        val done = CountDownLatch(1)
        manager.checkUnread { unread.set(it); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertTrue(unread.get())
    }
}
