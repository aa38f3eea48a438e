package com.bralefen.detail

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.refactor.gamefeature.GameBase
import com.bralefen.detail.refactor.livefeature.LivePRoomBase
import com.bralefen.detail.refactor.livefeature.LiveStateBean
import com.bralefen.live.layout.LiveLayoutManager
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

/**
 * The watch screen's room page: a room switch hands the chat support on, and only the room on show takes its chats;
 * a party room's or game live's feed runs its legacy room on the page.
 */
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

    @Test
    fun aPartyRoomsFeedRunsTheLegacyPartyRoomOnTheInflatedPage() {
        val feed = live("2001").apply { isPRoom = true; publicroom = "p1"; author = AuchorBean().apply { uid = "1001" } }
        val intent = Intent(ApplicationProvider.getApplicationContext(), WatchesListActivity::class.java)
            .putParcelableArrayListExtra(WatchesListActivity.EXTRA_FEEDS, arrayListOf(feed))
        val controller = Robolectric.buildActivity(WatchesListActivity::class.java, intent).setup()
        val activity = controller.get()
        val deadline = System.currentTimeMillis() + 20000
        while (activity.modeDispatch.currentMode == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val room = activity.modeDispatch.currentMode as LivePRoomBase
        assertEquals("2001", (room.state as LiveStateBean).mRelateId)
        assertEquals(LiveLayoutManager.LayoutType.PORTAL_FREE_MODE, activity.simpleWatchWrapper.getLayoutManager()!!.layoutType)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.modeDispatch.currentMode)
    }

    @Test
    fun aGameLivesFeedRunsTheLegacyGameRoomOnTheInflatedPage() {
        val feed = live("3001").apply { server_st = 1 shl 6; author = AuchorBean().apply { uid = "1001" } }
        val intent = Intent(ApplicationProvider.getApplicationContext(), WatchesListActivity::class.java)
            .putParcelableArrayListExtra(WatchesListActivity.EXTRA_FEEDS, arrayListOf(feed))
        val controller = Robolectric.buildActivity(WatchesListActivity::class.java, intent).setup()
        val activity = controller.get()
        val deadline = System.currentTimeMillis() + 20000
        while (activity.modeDispatch.currentMode == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val room = activity.modeDispatch.currentMode as GameBase
        assertEquals("3001", room.roomId)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.modeDispatch.currentMode)
        assertNull(room.roomId)
    }
}
