package com.bralefen.staggeredfeed.sub.audio.palroom

import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.feed.PalRoomListLiveFeed
import com.bralefen.feeds.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The pal room card: a short list ends in the "more" cell, two rooms a page, and the tabs turn the pages. */
@RunWith(RobolectricTestRunner::class)
class PalRoomViewTest {

    @Test
    fun shortListGetsTheMoreCellAndTheTabsTurnThePages() {
        val rooms = (1..3).joinToString(",") { """{"feed":{"relateid":"r$it","title":"room $it"}}""" }
        val feed = PalRoomListLiveFeed.fromJSON(JSONObject("""{"attr":{"title":"交友","rank_name":"pal"},"feed_data":[$rooms]}"""))
        val view = PalRoomView(ApplicationProvider.getApplicationContext())

        view.bindFeed(feed, null)

        assertEquals(listOf(0, 0, 0, 20), feed.feed_data.map { it.palRoomItemtype })
        assertEquals(2, view.pageAdapter()!!.count)
        assertEquals("交友", view.findViewById<TextView>(R.id.K2).text.toString())
        view.tabs()!!.check(R.id.R0)
        assertEquals(1, view.pager()!!.currentItem)
        assertEquals(1, feed.lastPagePositionInFeedList)
    }
}
