package com.bralefen.main.exploretag.video

import android.os.Looper
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.home.HomeFragment
import com.bralefen.home.HomeListFragment
import com.bralefen.home.HomeViewPager
import com.bralefen.home.currentFragment
import com.bralefen.main.MainActivity
import com.bralefen.main.feed.stagged.component.FeedGridView
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The explore video page shows its four tabs, the first (hot) with the videos of its rank; it is the home's video sub. */
@RunWith(RobolectricTestRunner::class)
class ExploreVideoMultiFragmentTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "TOPIC/RANK_FEED.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"offset":"2","more":false,"feeds":{"data":[""" +
                """{"type":1,"author":{"nickname":"小明"},"feed":{"relateid":"r1","image":"http://img.example/a.jpg"}},""" +
                """{"type":1,"author":{"nickname":"阿雅"},"feed":{"relateid":"r2","image":"http://img.example/b.jpg"}}]}}}"""
        )
        File(data, "TitleCategory/URL.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"default_rank_name":"video","categories":[{"category":{"name":"推荐","feed_style":0},""" +
                """"sub":[{"name":"视频","rank_name":"video","type":"","feed_style":1}]}]}}"""
        )
        backend = TestBackend.start(data)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun hotTabListsTheVideosOfItsRank() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = ExploreVideoMultiFragment.newInstance()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val titles = fragment.requireView().findViewById<LinearLayout>(R.id.explore_video_titles)
        val list = { fragment.childFragmentManager.findFragmentByTag("HotVideoFragItem")!!.requireView().findViewById<com.bralefen.main.feed.RecyclerListViewWrapper<*, *>>(R.id.explore_video_list).recyclerView }
        val cells = { list().let { rv: RecyclerView -> (0 until rv.childCount).count { rv.getChildAt(it) is FeedGridView } } }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (fragment.childFragmentManager.findFragmentByTag("HotVideoFragItem")?.view != null && cells() >= 2) break
            Thread.sleep(10)
        }

        assertEquals(4, titles.childCount)
        assertTrue(titles.getChildAt(0).isSelected)
        assertEquals(2, cells())
        assertTrue(backend.requests().any { it.path == "/TOPIC/RANK_FEED" && (it.query ?: "").split("&").contains("name=video") })
        controller.pause().stop().destroy()
    }

    @Test
    fun homeVideoSubIsTheVideoPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.getCurrentFragment() as HomeFragment
        val page = {
            val list = home.childFragmentManager.findFragmentByTag("home_category_0") as? HomeListFragment
            list?.view?.findViewById<HomeViewPager>(R.id.home_view_pager)?.currentFragment as? ExploreVideoMultiFragment
        }
        val cells = {
            val rv = page()?.childFragmentManager?.findFragmentByTag("HotVideoFragItem")?.view
                ?.findViewById<com.bralefen.main.feed.RecyclerListViewWrapper<*, *>>(R.id.explore_video_list)?.recyclerView
            if (rv == null) 0 else (0 until rv.childCount).count { rv.getChildAt(it) is FeedGridView }
        }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cells() >= 2) break
            Thread.sleep(10)
        }
        assertEquals(2, cells())
    }
}
