package com.bralefen.main.focus.newui.view

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.main.focus.newui.bean.NewLiveFeed
import com.bralefen.main.focus.newui.bean.NewLiveFeedAuthor
import com.bralefen.main.focus.newui.bean.NewLiveFeedDetail
import com.bralefen.user.ActivityFocus
import com.bralefen.user.UserUtilsLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The focus tab's "focus and collect" row: the followed rooms in a horizontal list, a tap on one and "more". */
@RunWith(RobolectricTestRunner::class)
class FocusAndCollectUITest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun feed(title: String, heat: Int) =
        NewLiveFeed(NewLiveFeedDetail(title, "http://img/$title.jpg", "r-$title", heat, null, "desc $title"), NewLiveFeedAuthor("u-$title"), 1)

    private fun show(ui: FocusAndCollectUI, feeds: List<NewLiveFeed>): RecyclerView {
        activity.setContentView(FrameLayout(activity).apply { addView(ui) })
        ui.showFeeds(feeds)
        val list = ui.findViewById<RecyclerView>(R.id.sS)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun followedRoomsShowAndATapReachesTheListener() {
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "me").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        val ui = FocusAndCollectUI(activity)
        val clicks = mutableListOf<Pair<NewLiveFeed, Int>>()
        var shown: List<NewLiveFeed>? = null
        ui.setListener { all, feed, position, _ -> shown = all; clicks.add(feed to position) }
        val feeds = listOf(feed("Ann", 1200), feed("Bo", 7))
        val list = show(ui, feeds)

        assertEquals(2, list.adapter!!.itemCount)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Bo", second.findViewById<TextView>(R.id.f60).text.toString())
        assertEquals("desc Bo", second.findViewById<TextView>(R.id.p40).text.toString())
        assertEquals(View.GONE, ui.findViewById<View>(R.id.v30).visibility)

        second.performClick()
        assertEquals(listOf(feeds[1] to 1), clicks)
        assertEquals(feeds, shown)

        ui.findViewById<View>(R.id.H30).performClick()
        assertEquals(ActivityFocus::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedOutTapOpensLoginAndAnEmptyListShowsTheEmptyText() {
        UserUtilsLite.accountPrefs()!!.edit().clear().commit()
        val ui = FocusAndCollectUI(activity)
        val clicks = mutableListOf<NewLiveFeed>()
        ui.setListener { _, feed, _, _ -> clicks.add(feed) }
        val list = show(ui, listOf(feed("Ann", 1)))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(clicks.isEmpty())
        assertEquals("com.bralefen.login.MobileLoginActivity", shadowOf(activity).nextStartedActivity.component!!.className)

        ui.showFeeds(emptyList())
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.v30).visibility)
        assertEquals(View.GONE, list.visibility)
        assertEquals("the hidden list keeps its old rows", 1, list.adapter!!.itemCount)
    }
}
