package com.bralefen.staggeredfeed

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.TopCarouselFeed
import com.bralefen.feeds.dispatch.recyclers.TopDispatchItem
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The top carousel's cells: a topic carousel shows each live's title, another follows its show config. */
@RunWith(RobolectricTestRunner::class)
class TopCarouselChannelFeedTest {

    private fun carousel(type: Int) = TopCarouselChannelFeed(TopCarouselFeed().apply {
        topicFeeds = listOf(LiveFeed().apply { title = "t1"; current_heat = 1200 }, LiveFeed().apply { title = "t2" })
    }, type)

    private fun cell(feed: TopCarouselChannelFeed, i: Int) =
        (feed.dispatchItems[i] as TopDispatchItem.TopDispatchFeed).feedGridViewModel

    @Test
    fun topicCarouselShowsTitlesAndOtherCarouselHidesWhatItsConfigLeavesOut() {
        val topic = carousel(1)
        assertEquals(listOf("t1", "t2"), topic.dispatchItems.indices.map { cell(topic, it).leftCornerTextAbove })
        assertNull(topic.getLives(2))

        val plain = carousel(0).apply { showConfig = ShowConfig(showHeat = false) }
        assertEquals("", cell(plain, 0).rightCornerText.toString())
        assertEquals("", cell(plain, 0).leftCornerTextAbove)
    }
}
