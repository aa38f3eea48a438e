package com.bralefen.feeds.image

import android.app.Application
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearFeedListener
import com.bralefen.feeds.live.LinearLiveView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Feed rows as the server sends them: the author, title and count show, and taps reach the list's listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinearImageViewTest {

    private val calls = mutableListOf<String>()
    private var lastFeed: BaseFocusFeed? = null

    private val listener = object : LinearFeedListener {
        override fun onFeedClick(focusFeed: BaseFocusFeed, v: View): Boolean { record("feed", focusFeed); return true }
        override fun onAuthorClick(focusFeed: BaseFocusFeed, authorsBean: AuchorBean, v: View) { record("author:" + authorsBean.uid, focusFeed) }
        override fun onContentClick(focusFeed: BaseFocusFeed, v: View): Boolean { record("content", focusFeed); return true }
        override fun onVideoClick(focusFeed: BaseFocusFeed, v: View, seek: Int) { record("video", focusFeed) }
        override fun onFeedOpen(focusFeed: BaseFocusFeed, v: View) { record("open", focusFeed) }
        override fun onFocusFeedClick(focusFeed: BaseFocusFeed, v: View, exposurePosition: Int) { record("focus@$exposurePosition", focusFeed) }
        override fun onCoverClick(focusFeed: BaseFocusFeed?, v: View, position: Int) { record("cover@$position", focusFeed) }
        override fun onFocusFeedClick(feed: BaseFocusFeed) { record("focus", feed) }
    }

    private fun record(call: String, feed: BaseFocusFeed?) {
        calls.add(call)
        lastFeed = feed
    }

    private fun feed(type: Int, title: String, counts: String) = BaseFeed.fromJSON(JSONObject(
        """{"type":$type,"author":{"uid":"u7","nickname":"Mia"},
           "feed":{"relateid":"r1","title":"$title","image":"http://img/a.jpg",$counts,
                   "images":[{"image":"http://img/b.jpg","width":10,"height":10}]}}"""
    )) as BaseFocusFeed

    @Test
    fun imageRowShowsTheFeedAndReportsTaps() {
        val item = feed(3, "Sunset", "\"praises\":12")
        val view = LinearImageView(RuntimeEnvironment.getApplication())
        view.setListener(listener)
        view.bindFeed(item, null, null, 4)

        assertEquals("Mia", view.requireViewById<TextView>(R.id.linear_feed_author).text.toString())
        assertEquals("Sunset", view.requireViewById<TextView>(R.id.linear_feed_title).text.toString())
        assertEquals("12", view.requireViewById<TextView>(R.id.linear_feed_count).text.toString())

        view.performClick()
        view.requireViewById<View>(R.id.linear_feed_cover).performClick()
        view.requireViewById<View>(R.id.linear_feed_author).performClick()
        assertEquals(listOf("feed", "cover@4", "author:u7"), calls)
        assertSame(item, lastFeed)
    }

    @Test
    fun liveRowCountsViewersAndOpensAtItsPosition() {
        val item = feed(1, "Night show", "\"watching\":300")
        val view = LinearLiveView(RuntimeEnvironment.getApplication())
        view.setListener(listener)
        view.bindFeed(item, null, null, 2)

        assertEquals("300", view.requireViewById<TextView>(R.id.linear_feed_count).text.toString())
        view.performClick()
        assertEquals(listOf("focus@2"), calls)
    }
}
