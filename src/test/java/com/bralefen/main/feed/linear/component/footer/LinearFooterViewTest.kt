package com.bralefen.main.feed.linear.component.footer

import android.app.Application
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The footer of a linear feed row: the counts it shows by feed type, the like toggle and the taps it reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinearFooterViewTest {

    private val calls = mutableListOf<String>()
    private var likeAccepted = true

    private val listener = object : LinearFooterView.Listener {
        override fun onLikeClick(feed: BaseFocusFeed, view: View): Boolean { calls.add("like"); return likeAccepted }
        override fun onForwardClick(feed: BaseFocusFeed, view: View) { calls.add("forward") }
        override fun onSupportClick(feed: BaseFocusFeed, view: View) { calls.add("support") }
        override fun onLocationClick(feed: BaseFocusFeed, view: View) { calls.add("location") }
        override fun onOperationClick(feed: BaseFocusFeed, view: View) { calls.add("operation") }
        override fun onCommentClick(feed: BaseFocusFeed, view: View, position: Int) { calls.add("comment@$position") }
    }

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    private fun feed(json: String) = BaseFeed.fromJSON(JSONObject(json)) as BaseFocusFeed

    private fun footer() = LinearFooterView(RuntimeEnvironment.getApplication()).also { it.setListener(listener) }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun imageFeedShowsItsCountsAndTogglesTheLikeWhenTheListenerAccepts() {
        val item = feed("""{"type":3,"author":{"uid":"u1"},"feed":{"relateid":"i1","praises":12,"replies":3,"watches":40,
            "images":[{"image":"http://img/a.jpg","width":10,"height":10}]}}""")
        val view = footer()
        view.bindFeed(item, 6)

        assertEquals("12", text(view, R.id.like_num))
        assertEquals("3", text(view, R.id.comment_num))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.like_container).visibility)
        assertTrue(text(view, R.id.live_info_text).endsWith(RuntimeEnvironment.getApplication().getString(R.string.feed_view_count)))

        view.findViewById<View>(R.id.like_icon).performClick()
        assertEquals("13", text(view, R.id.like_num))
        assertTrue(item.favorited)
        assertTrue(view.findViewById<View>(R.id.like_icon).isSelected)

        likeAccepted = false
        view.findViewById<View>(R.id.like_num).performClick()
        assertEquals("a refused like changes nothing", "13", text(view, R.id.like_num))

        view.findViewById<View>(R.id.comment_icon).performClick()
        view.findViewById<View>(R.id.forward_icon).performClick()
        assertEquals(listOf("like", "like", "comment@6", "forward"), calls)
    }

    @Test
    fun liveFeedShowsItsGiftSendersAndNoLikeBar() {
        val item = feed("""{"type":1,"author":{"uid":"u2"},
            "gift":{"desc":"sent gifts","users":[{"uid":"a","avatar":"http://a"},{"uid":"b","avatar":"http://b"}]},
            "feed":{"relateid":"l1","watches":5}}""")
        val view = footer()
        view.bindFeed(item, 0)

        val senders = view.findViewById<LinearLayout>(R.id.ll_support)
        assertEquals(View.VISIBLE, senders.visibility)
        assertEquals("two avatars and the line after them", 3, senders.childCount)
        assertEquals("sent gifts", (senders.getChildAt(2) as TextView).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.like_container).visibility)
        assertTrue(text(view, R.id.live_info_text).endsWith(RuntimeEnvironment.getApplication().getString(R.string.feed_see_count)))

        senders.performClick()
        assertEquals(listOf("support"), calls)
    }
}
