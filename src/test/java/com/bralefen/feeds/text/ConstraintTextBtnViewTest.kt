package com.bralefen.feeds.text

import android.app.Application
import android.view.View
import android.widget.TextView
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.TextBtnFeed
import com.bralefen.feeds.LinearFeedListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The text button row (type 33): built from the layout R.layout.K, it reports its feed when tapped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConstraintTextBtnViewTest {

    private val clicked = mutableListOf<BaseFocusFeed>()

    private val listener = object : LinearFeedListener {
        override fun onFeedClick(focusFeed: BaseFocusFeed, v: View) = false
        override fun onAuthorClick(focusFeed: BaseFocusFeed, authorsBean: AuchorBean, v: View) {}
        override fun onContentClick(focusFeed: BaseFocusFeed, v: View) = false
        override fun onVideoClick(focusFeed: BaseFocusFeed, v: View, seek: Int) {}
        override fun onFeedOpen(focusFeed: BaseFocusFeed, v: View) {}
        override fun onFocusFeedClick(focusFeed: BaseFocusFeed, v: View, exposurePosition: Int) {}
        override fun onCoverClick(focusFeed: BaseFocusFeed?, v: View, position: Int) {}
        override fun onFocusFeedClick(feed: BaseFocusFeed) { clicked.add(feed) }
    }

    private fun feed() = BaseFeed.fromJSON(JSONObject(
        """{"type":33,"author":{"uid":"u3","nickname":"Lin"},
           "feed":{"relateid":"t1","title":"Follow more","text":"Find friends","btn_text":"Go","target":"app://find"}}"""
    ))

    @Test
    fun buttonRowShowsItsTextAndReportsTheBoundFeed() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        val item = feed() as TextBtnFeed
        val view = ConstraintTextBtnView(app)
        view.setListener(listener)

        view.performClick()
        assertTrue("no feed bound yet: the tap is ignored", clicked.isEmpty())

        view.bindFeed(item)
        assertEquals(app.getString(com.bralefen.baseui.R.string.y), view.findViewById<TextView>(com.bralefen.feeds.R.id.w).text.toString())
        view.performClick()
        assertEquals(1, clicked.size)
        assertSame(item, clicked[0])

        view.bindFeed(null)
        view.performClick()
        assertEquals("binding null turns the taps off again", 1, clicked.size)
    }

    @Test
    fun textButtonFeedReadsItsOwnAndTheFocusFields() {
        val item = feed() as TextBtnFeed
        assertEquals("Find friends", item.text)
        assertEquals("Go", item.btn_text)
        assertEquals("app://find", item.target)
        assertEquals("Follow more", item.title)
        assertEquals("Lin", item.author.nickname)
    }
}
