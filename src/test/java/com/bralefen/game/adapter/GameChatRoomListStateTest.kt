package com.bralefen.game.adapter

import android.app.Application
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.home.channels.hot.HotFeedGrid
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The game chat rooms' list: live rooms become hot grid cells; only a big cell can be taken out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameChatRoomListStateTest {

    private fun live(sn: String, big: Boolean): LiveFeed =
        LiveFeed.fromJSON(JSONObject("""{"type":1,"feed":{"relateid":"$sn","sn":"$sn","title":"room $sn","is_big":$big}}"""))

    @Test
    fun liveRoomsBecomeCellsAndOnlyABigCellIsRemoved() {
        val state = GameChatRoomListState()
        val feeds: List<BaseFeed> = listOf(live("a", true), VideoFeed(), live("b", false))
        assertTrue(state.setFeeds(feeds))
        // the same list again is no change
        assertFalse(state.setFeeds(feeds))

        assertEquals(listOf("a", "b"), state.getHotItems().map { (it as HotFeedGrid).roomId })
        assertTrue((state.getHotItems()[0] as HotFeedGrid).isFullSpan())

        assertFalse(state.removeItemAt(1))
        assertTrue(state.removeItemAt(0))
        assertEquals(listOf("b"), state.getLiveFeeds().map { it.sn })
    }
}
