package com.bralefen.staggeredfeed

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.home.HomeFragment
import com.bralefen.home.HomeListFragment
import com.bralefen.home.HomeViewPager
import com.bralefen.home.currentFragment
import com.bralefen.main.MainActivity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.staggeredfeed.sub.feed2.SubStaggeredFeedFragment2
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
import org.robolectric.Shadows.shadowOf

/** A staggered channel of the home list: its page shows the hot feed of its rank, and a live cell opens the watch screen. */
@RunWith(RobolectricTestRunner::class)
class StaggeredChannelTest {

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
                    """{"name":"交友","rank_name":"tag_交友","type":"","feed_style":1}]}]}}"""
            )
            File(data, "FEED/HOT_FEED.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":"","feeds":[""" +
                    """{"type":1,"author":{"nickname":"小明"},"feed":{"relateid":"r1","sn":"s1","title":"晚安电台"}},""" +
                    """{"type":1,"author":{"nickname":"阿雅"},"feed":{"relateid":"r2","sn":"s2","title":"周末唱歌"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun staggeredChannelShowsItsFeedAndALiveCellOpensTheWatchScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val home = main.getCurrentFragment() as HomeFragment
        val list = { home.childFragmentManager.findFragmentByTag("home_category_0") as? HomeListFragment }
        idleUntil { list()?.view != null }
        val pager = list()!!.requireView().findViewById<HomeViewPager>(R.id.home_view_pager)
        pager.currentItem = 1
        val page = { pager.currentFragment as? SubStaggeredFeedFragment2 }
        val rows = { page()?.wrapper?.getRecyclerView() }
        idleUntil { (rows()?.childCount ?: 0) >= 2 }

        val rv: RecyclerView = rows()!!
        assertTrue(backend.requests().any { it.path == "/FEED/HOT_FEED" && ((it.query ?: "") + (it.body ?: "")).contains("tag_") })
        val cell: View = rv.getChildAt(0)
        assertTrue(cell.height > 0)
        val t = SystemClock.uptimeMillis()
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.width / 2f, cell.height / 2f, 0))
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, cell.width / 2f, cell.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(main).nextStartedActivity
        assertEquals(ActivityJumpCenter.WATCH_SCREEN, started.component!!.className)
    }
}
