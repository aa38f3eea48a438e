package com.bralefen.staggeredfeed.sub.feed2

import android.os.Looper
import com.bralefen.R
import com.bralefen.home.HomeFragment
import com.bralefen.home.HomeListFragment
import com.bralefen.home.HomeViewPager
import com.bralefen.home.currentFragment
import com.bralefen.main.MainActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.ComposeFrames
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import com.rallavel.lib.tabindiactorlib.widget.ExtViewPager
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.bralefen.staggeredfeed.R as StaggeredR

/** The home's emotion channel: its mood tabs each show the staggered feed of their rank, the default one first. */
@RunWith(RobolectricTestRunner::class)
class EmotionFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "TitleCategory/URL.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"default_rank_name":"live","categories":[""" +
                    """{"category":{"name":"推荐","feed_style":0},"sub":[""" +
                    """{"name":"热门","rank_name":"live","type":"getLives","feed_style":1},""" +
                    """{"name":"心情","rank_name":"tag_mood","type":"emotion","feed_style":1,"default_rank_name":"tag_sad","sub":[""" +
                    """{"name":"开心","rank_name":"tag_happy","type":"","feed_style":1},""" +
                    """{"name":"难过","rank_name":"tag_sad","type":"","feed_style":1}]}]}]}}"""
            )
            File(data, "FEED/HOT_FEED.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":"","feeds":[""" +
                    """{"type":1,"author":{"nickname":"小明"},"feed":{"relateid":"r1","sn":"s1","title":"晚安电台"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    private fun asked(rank: String) =
        backend.requests().any { it.path == "/FEED/HOT_FEED" && ((it.query ?: "") + (it.body ?: "")).contains(rank) }

    @Test
    fun moodTabsShowTheFeedOfTheirRankStartingWithTheDefault() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val home = controller.get().getCurrentFragment() as HomeFragment
        val list = { home.childFragmentManager.findFragmentByTag("home_category_0") as? HomeListFragment }
        idleUntil { list()?.view != null }
        val pager = list()!!.requireView().findViewById<HomeViewPager>(R.id.home_view_pager)
        pager.currentItem = 1
        val page = { pager.currentFragment as? EmotionFragment }
        idleUntil { page()?.view != null && asked("tag_sad") }

        val emotion = page()!!
        val tabs = emotion.requireView().findViewById<ExtViewPager>(StaggeredR.id.i)
        assertEquals("tag_sad", emotion.selectedRank)
        assertEquals(1, tabs.currentItem)

        emotion.selectTab("tag_happy")
        idleUntil { asked("tag_happy") }
        assertEquals(0, tabs.currentItem)
        assertEquals("tag_happy", emotion.selectedRank)
        assertTrue(asked("tag_happy"))

        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
