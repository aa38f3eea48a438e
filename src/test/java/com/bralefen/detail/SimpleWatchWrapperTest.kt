package com.bralefen.detail

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.push.service.ChatBeanFlow
import com.prinono.zego.MultiSyncData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The watch screen's room page: a room switch hands the chat support on, and only the room on show takes its chats. */
@RunWith(RobolectricTestRunner::class)
class SimpleWatchWrapperTest {

    private fun live(id: String) = LiveFeed().apply { relateid = id }

    private fun sync(roomId: String) = ChatSyncBean().apply {
        this.roomId = roomId
        syncData = MultiSyncData(1L, emptyMap())
    }

    @Test
    fun switchingRoomsReusesTheChatSupportAndTakesOnlyTheNewRoomsSync() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), WatchesListActivity::class.java)
            .putParcelableArrayListExtra(WatchesListActivity.EXTRA_FEEDS, arrayListOf(live("1001"), live("1002")))
        val controller = Robolectric.buildActivity(WatchesListActivity::class.java, intent).setup()
        val activity = controller.get()
        val first = activity.simpleWatchWrapper
        assertSame(activity, first.playView!!.context)
        assertFalse(first.consumeReusedFlag())

        activity.switchRoom(1)
        val second = activity.simpleWatchWrapper
        assertNotSame(first, second)
        assertNull(first.playView!!.parent)
        assertSame(first.chatPushSupport, second.chatPushSupport)
        assertTrue(second.consumeReusedFlag())
        assertEquals("1002", activity.relateId)

        ChatBeanFlow.emitChat2(sync("1001"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isLoading)
        ChatBeanFlow.emitChat2(sync("1002"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isLoading)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
