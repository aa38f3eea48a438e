package com.bralefen.bean

import android.app.Application
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.DispatchChannelFeed
import com.bralefen.bean.feed.LiveFeed
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A feed page marks its rooms with where they are shown and their 1-based rank. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedSourceRankTest {

    private fun live(id: String) = """{"type":1,"feed":{"relateid":"$id"}}"""

    @Test
    fun roomsInsideAChannelAreRankedAfterTheRoomsBeforeItAndBannersTakeNoRank() {
        val first = BaseFeed.fromJSON(JSONObject(live("a"))) as LiveFeed
        val banner = BaseFeed.fromJSON(JSONObject("""{"type":13,"feed":{"title":"b"}}"""))
        val channel = BaseFeed.fromJSON(
            JSONObject("""{"type":${BaseFeed.TYPE_DISPATCH_CHANNEL},"feed":{"title":"c"},"topic_feeds":[${live("x")},${live("y")}]}""")
        ) as DispatchChannelFeed

        listOf(first, banner, channel).addSourceAndRankNumToFeed("home", "hot")

        assertEquals(1, first.rankNum)
        assertEquals(listOf(2, 3), channel.topicFeeds.map { it.rankNum })
        assertEquals("home", channel.topicFeeds[1].firstSource)
        assertEquals("hot", channel.topicFeeds[1].secondSource)
    }
}
