package com.bralefen.home.channels.hot.pk

import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.feed.PKListLiveFeed
import com.bralefen.home.R
import com.bralefen.home.channels.hot.PKItemList
import com.bralefen.home.channels.hot.PKViewHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A PK row: each side shows its name and its audience's avatars; a tap on a side hands on its position. */
@RunWith(RobolectricTestRunner::class)
class PkFeedItemViewTest {

    @Test
    fun sidesShowTheirAudienceAndATapHandsOnTheSide() {
        val feed = PKListLiveFeed.fromJSON(JSONObject("""{"pk_feeds":[
            {"feed":{"relateid":"a","is_game":"Y","audiences":["u1",{"avatar":"u2"}]}},
            {"feed":{"relateid":"b","is_game":"Y"}}]}"""))
        feed.pkFeeds[0].title = "Left"
        val clicks = mutableListOf<Int>()
        val view = PkFeedItemView(ApplicationProvider.getApplicationContext(), listener = object : PKViewHolder.Listener {
            override fun onPkFeedClick(view: View, pkListLiveFeed: PKListLiveFeed?, position: Int) {
                assertSame(feed, pkListLiveFeed)
                clicks += position
            }
        })

        PKViewHolder(view).bind(0, PKItemList(feed))

        assertEquals("Left", view.findViewById<TextView>(R.id.P0).text.toString())
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
            listOf(R.id.M, R.id.P, R.id.S).map { view.findViewById<View>(it).visibility })
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.N).visibility)
        view.findViewById<View>(R.id.B).performClick()
        assertEquals(listOf(1), clicks)
    }
}
