package com.bralefen.staggeredfeed

import android.app.Activity
import android.view.View
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.TopCarouselFeed
import com.bralefen.feeds.dispatch.recyclers.TopDispatchChannelModel
import com.bralefen.feeds.dispatch.recyclers.TopDispatchItem
import com.bralefen.staggeredfeed.sub.audio.LiveAutoPlayController
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    @Test
    fun carouselViewShowsLivesThatCarryNoAuthor() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = StaggeredTopCarouselView(activity)
        val holder = TopCarouselFeedViewHolder(view, object : Action {
            override fun onItemClick(view: View, channelModel: TopDispatchChannelModel?, position: Int, feed: LiveFeed?) {}
            override fun onItemShow(channelIndex: Int, itemIndex: Int, feed: LiveFeed?, item: TopDispatchItem) {}
        }, null, LiveAutoPlayController())
        val lives = TopCarouselFeed().apply {
            topic_feeds_bottom_bg = ""
            topicFeeds = listOf(LiveFeed().apply { title = "t1" }, LiveFeed().apply { title = "t2" })
        }
        holder.bindFeed(0, TopCarouselChannelFeed(lives, 0), ShowConfig())
        assertEquals("t1", view.currentFeed?.title)
    }
}
