package com.bralefen.staggeredfeed.sub.audio

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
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
import com.bralefen.staggeredfeed.sub.audio.partyroom.PartyRoomFragment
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

/** The home list's party channel: its category tabs and rooms come from the backend, and a room opens the watch screen. */
@RunWith(RobolectricTestRunner::class)
class PartyRoomChannelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            fun write(path: String, json: String) = File(data, path).apply { parentFile!!.mkdirs() }.writeText(json)
            write(
                "TitleCategory/URL.json",
                """{"errno":0,"errmsg":"","data":{"default_rank_name":"live","categories":[""" +
                    """{"category":{"name":"推荐","feed_style":0},"sub":[""" +
                    """{"name":"热门","rank_name":"live","type":"getLives","feed_style":1},""" +
                    """{"name":"派对","rank_name":"tag_pr_party","type":"","feed_style":1}]}]}}"""
            )
            write(
                "FEED/PARTY_ROOM_CATEGORIES.json",
                """{"errno":0,"errmsg":"","data":{"categories":[{"name":"派对","rank_name":"tag_pr_party","type":"party"}]}}"""
            )
            write(
                "FEED/PARTY_ROOM_FEED.json",
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":"","feeds":[""" +
                    """{"type":1,"author":{"nickname":"小雨"},"feed":{"relateid":"p1","sn":"s1","title":"深夜派对"}},""" +
                    """{"type":1,"author":{"nickname":"阿杰"},"feed":{"relateid":"p2","sn":"s2","title":"交友派对"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun partyChannelShowsItsRoomsAndARoomOpensTheWatchScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val home = main.getCurrentFragment() as HomeFragment
        val list = { home.childFragmentManager.findFragmentByTag("home_category_0") as? HomeListFragment }
        idleUntil { list()?.view != null }
        val pager = list()!!.requireView().findViewById<HomeViewPager>(R.id.home_view_pager)
        pager.currentItem = 1
        val container = { pager.currentFragment as? PartyRoomContainerFragment }
        val rooms = {
            container()?.fragments?.firstOrNull()?.childFragmentManager
                ?.findFragmentByTag("PartyRoomFragment") as? PartyRoomFragment
        }
        val rows = { rooms()?.view?.let { rooms()!!.getListWrapper().getRecyclerView() } }
        idleUntil { (rows()?.childCount ?: 0) >= 2 }

        val rv: RecyclerView = rows()!!
        assertTrue(backend.requests().any { it.path == "/FEED/PARTY_ROOM_FEED" })
        val cell = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val t = SystemClock.uptimeMillis()
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.width / 2f, cell.height / 2f, 0))
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, cell.width / 2f, cell.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(main).nextStartedActivity
        assertEquals(ActivityJumpCenter.WATCH_SCREEN, started.component!!.className)
    }
}
