package com.bralefen.staggeredfeed.sub.audio

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PartyRoomFeed
import com.bralefen.staggeredfeed.CategoryTabLayout
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The audio channel: its first page (FEED/FEEDS_BY_NAME of its rank) shows a live cell and the party
 * card with its rooms; the card's second tab asks for the rooms of the tab's rank.
 */
@RunWith(RobolectricTestRunner::class)
class AudioChannelFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            val live = """{"type":1,"author":{"nickname":"小雨"},"feed":{"relateid":"a1","title":"电台"}}"""
            File(data, "FEED/FEEDS_BY_NAME.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":"2","feeds":[$live,""" +
                    """{"type":39,"attr":{"title":"派对","tab":[{"name":"热门","rank_name":"r1"},{"name":"新人","rank_name":"r2"}]},""" +
                    """"feed_data":[$live,$live]}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun firstPageShowsLivesAndThePartyCardWhoseTabLoadsItsRank() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().visible().get()
        val fragment = AudioChannelFragment.newInstance("tag_花椒台_new", "home")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = (fragment.view as ViewGroup).let { root -> fragment.adapter!! to root }
        idleUntil { list.first.items.size == 2 && findParty(list.second) != null }

        val items = fragment.adapter!!.items
        assertTrue(items[0] is LiveFeed && items[1] is PartyRoomFeed)
        val party = findParty(list.second)!!
        assertEquals(2, party.adapter!!.itemCount)
        assertTrue(backend.requests().any { it.path == "/FEED/FEEDS_BY_NAME" && it.query.contains("name=tag_") })

        val tabs = party.itemView.findViewById<CategoryTabLayout>(com.bralefen.staggeredfeed.R.id.c)
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        idleUntil { backend.requests().any { it.query.contains("name=r2") } && party.adapter!!.itemCount == 1 }

        assertTrue(backend.requests().any { it.path == "/FEED/FEEDS_BY_NAME" && it.query.contains("name=r2") })
        assertEquals(listOf("a1"), party.adapter!!.getFeeds().map { it.relateid })
    }

    private fun findParty(root: ViewGroup): PartyFeedViewHolder? {
        val recycler = findRecycler(root) ?: return null
        for (i in 0 until recycler.childCount) {
            (recycler.getChildViewHolder(recycler.getChildAt(i)) as? PartyFeedViewHolder)?.let { return it }
        }
        return null
    }

    private fun findRecycler(view: android.view.View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRecycler(view.getChildAt(i))?.let { return it }
        return null
    }
}
