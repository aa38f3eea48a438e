package com.bralefen.staggeredfeed.sub.audio.palroom

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.feed.PalRoomItemLiveFeed
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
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

/** The pal room list: its first page asks FEED/PAL_ROOM_FEED for its rank from offset 0 and shows the rooms as grid cells. */
@RunWith(RobolectricTestRunner::class)
class PalRoomListFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/PAL_ROOM_FEED.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":false,"offset":"2","feeds":[""" +
                    """{"type":1,"author":{"nickname":"小雨"},"feed":{"relateid":"p1","title":"交友一"}},""" +
                    """{"type":1,"author":{"nickname":"阿杰"},"feed":{"relateid":"p2","title":"交友二"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun firstPageOfTheRankShowsItsRooms() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().visible().get()
        val fragment = PalRoomListFragment.newInstance("tag_pr_social", "", "home", "更多")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (fragment.getListWrapper().getRecyclerView().childCount >= 2) break
            Thread.sleep(10)
        }

        assertEquals(listOf("p1", "p2"), fragment.getAdapter().getItems().map { (it as PalRoomItemLiveFeed).relateid })
        assertTrue(fragment.getListWrapper().getRecyclerView().childCount >= 2)
        val request = backend.requests().first { it.path == "/FEED/PAL_ROOM_FEED" }
        assertTrue(request.query, request.query.contains("name=tag_pr_social") && request.query.contains("offset=0"))
        assertTrue(fragment.getAdapter().getItems().all { (it as PalRoomItemLiveFeed).secondSource == "更多" })
    }
}
