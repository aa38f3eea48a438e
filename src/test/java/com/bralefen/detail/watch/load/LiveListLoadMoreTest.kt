package com.bralefen.detail.watch.load

import android.app.Application
import android.os.Looper
import com.bralefen.detail.NewUserParams
import com.bralefen.detail.WatchesListLoadMoreManager
import com.bralefen.detail.WatchesPkParams
import com.bralefen.staggeredfeed.sub.pk.PKUseCaseParams
import com.bralefen.staggeredfeed.sub.pk.PkSeatPosition
import com.bralefen.detail.watch.WatchItem
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.HotInterfaceImpl
import com.bralefen.home.channels.hot.LiveWindow
import com.bralefen.home.channels.hot.LiveWindowFeedParam
import com.bralefen.main.newuserhelper.NewUserUseCaseParams
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The watch screen pages on through the list it was opened from: the new-user guide's lives, a live window's list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveListLoadMoreTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            val page = """{"errno":0,"errmsg":"","data":{"more":false,"offset":"40",""" +
                """"feeds":[{"type":1,"feed":{"relateid":"l1","liveid":"l1"}},{"type":1,"feed":{"relateid":"l2","liveid":"l2"}}]}}"""
            File(data, "FEED").mkdirs()
            File(data, "FEED/GetNewUserLiveFeeds.json").writeText(page)
            File(data, "FEED/FEEDS_BY_NAME.json").writeText(page)
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @After
    fun clearLists() {
        WatchesListLoadMoreManager.removeParams("new_user")
        WatchesListLoadMoreManager.removeParams("window_a")
        WatchesListLoadMoreManager.removeParams("pk_list")
    }

    private fun nextPage(tag: String): Pair<WatchLoadMore, List<WatchItem>> {
        val params = WatchesListLoadMoreManager.getParams(tag)!!
        WatchesListLoadMoreManager.removeParams(tag)
        val loader = loadMoreFromBundle(LiveListLoadMore.bundleFor(tag, params)!!)!!
        val items = AtomicReference<List<WatchItem>>()
        CoroutineScope(Dispatchers.Unconfined).launch { items.set(loader.loadMore()) }
        repeat(500) {
            if (items.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        return loader to items.get()
    }

    private fun sentQuery(): String = backend.requests().last().let { (it.query ?: "") + "&" + (it.body ?: "") }

    @Test
    fun newUserGuideListPagesOnFromItsOffset() {
        WatchesListLoadMoreManager.putParams("new_user", NewUserParams(NewUserUseCaseParams("new_user", "live_pop", offset = 30), true))

        val (loader, items) = nextPage("new_user")

        assertEquals(listOf("l1", "l2"), items.map { it.relateId })
        assertFalse(loader.hasMore)
        assertEquals("/FEED/GetNewUserLiveFeeds", backend.requests().last().path)
        val query = sentQuery()
        assertTrue(query, query.contains("name=live_pop") && query.contains("offset=30") && query.contains("num=30"))
    }

    @Test
    fun liveWindowOpenedFromHomePagesOnThroughItsList() {
        val context = RuntimeEnvironment.getApplication()
        val first = LiveFeed()
        first.relateid = "l0"
        val window = LiveWindow("w", "", "", "", "", "window_a", "l0", "", "", "", "")
        HotInterfaceImpl.openLive(context, first, listOf(first), LiveWindowFeedParam("window_a", "20"), true, window)

        val (loader, items) = nextPage("window_a")

        assertEquals(listOf("l1", "l2"), items.map { it.relateId })
        assertFalse(loader.hasMore)
        assertEquals("/FEED/FEEDS_BY_NAME", backend.requests().last().path)
        val query = sentQuery()
        assertTrue(query, query.contains("name=window_a") && query.contains("offset=20"))
    }
    @Test
    fun pkListPagesOnThroughTheLivesOfTheOpenedSeat() {
        val page = File(data, "FEED/FEEDS_BY_NAME.json")
        val shared = page.readText()
        fun side(id: String) = """{"type":1,"author":{"uid":"u$id"},"feed":{"relateid":"$id","liveid":"$id"}}"""
        page.writeText("""{"errno":0,"data":{"more":true,"offset":6,"feeds":[""" +
            """{"pk_id":"p1","type":1,"feeds":[${side("a1")},${side("b1")}]},{"pk_id":"p2","type":1,"feeds":[${side("a2")},${side("b2")}]}]}}""")
        try {
            WatchesListLoadMoreManager.putParams("pk_list", WatchesPkParams(PKUseCaseParams("pk_rank", "3"), true, PkSeatPosition.RIGHT))

            val (loader, items) = nextPage("pk_list")

            assertEquals(listOf("b1", "b2"), items.map { it.relateId })
            assertTrue(loader.hasMore)
            val query = sentQuery()
            assertTrue(query, query.contains("name=pk_rank") && query.contains("offset=3"))
        } finally {
            page.writeText(shared)
        }
    }
}
