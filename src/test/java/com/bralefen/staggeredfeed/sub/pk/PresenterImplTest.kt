package com.bralefen.staggeredfeed.sub.pk

import com.bralefen.main.feed.RecyclerListViewWrapper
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
import org.robolectric.RobolectricTestRunner

/** The PK feed's presenter: a reload shows the banner card above the PKs; a next page adds only PKs not shown yet. */
@RunWith(RobolectricTestRunner::class)
class PresenterImplTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/FEEDS_BY_NAME.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":2,"more":true,"feeds":[{"pk_id":"p1","type":1},{"pk_id":"p2","type":1}]}}"""
            )
            File(data, "HOME/BANNER.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"cards":[{"title":"PK赛","target":"t"}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private class Result : RecyclerListViewWrapper.RefreshCallback<List<PKItem>, List<PKItem>> {
        var refreshed: List<PKItem>? = null
        var more: List<PKItem>? = null
        var calls = 0
        override fun onRefreshResult(data: List<PKItem>?, success: Boolean, hasMore: Boolean) {
            refreshed = data; calls++
        }

        override fun onLoadMoreResult(data: List<PKItem>?, success: Boolean, hasMore: Boolean) {
            more = data; calls++
        }
    }

    @Test
    fun reloadPutsTheCardFirstAndANextPageSkipsShownPks() {
        val presenter = PresenterImpl(PKCardUseCase(), PKUseCase())
        presenter.setNames("pk_rank", "pk_banner")
        val result = Result()
        presenter.reload(result, false)
        idleUntil { result.calls == 1 }
        val rows = result.refreshed!!
        assertTrue(rows[0] is PKCard)
        assertEquals(listOf("p1", "p2"), rows.drop(1).map { (it as PKFeedItem).pk_id })
        assertEquals("2", presenter.buildParams().offset)

        presenter.loadMore(result)
        idleUntil { result.calls == 2 }
        assertEquals(emptyList<PKItem>(), result.more)
        assertTrue(backend.requests().any { it.path == "/FEED/FEEDS_BY_NAME" && it.query?.contains("offset=2") == true })
    }
}
