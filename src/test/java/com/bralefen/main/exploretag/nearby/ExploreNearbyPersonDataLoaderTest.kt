package com.bralefen.main.exploretag.nearby

import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.home.bean.NearbyPersonData
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The nearby people tab's pages, from MAP/NEARBY_PERSON with the filter's gender and time window. */
@RunWith(RobolectricTestRunner::class)
class ExploreNearbyPersonDataLoaderTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private class Pages : RecyclerListViewWrapper.RefreshCallback<NearbyPersonData, NearbyPersonData> {
        val refreshed = mutableListOf<Triple<NearbyPersonData?, Boolean, Boolean>>()
        val appended = mutableListOf<Triple<NearbyPersonData?, Boolean, Boolean>>()
        override fun onRefreshResult(data: NearbyPersonData?, success: Boolean, hasMore: Boolean) {
            refreshed += Triple(data, success, hasMore)
        }

        override fun onLoadMoreResult(data: NearbyPersonData?, success: Boolean, hasMore: Boolean) {
            appended += Triple(data, success, hasMore)
        }
    }

    private fun answer(json: String) =
        File(data, "MAP/NEARBY_PERSON.json").apply { parentFile!!.mkdirs() }.writeText(json)

    private fun requests() = backend.requests().filter { it.path == "/MAP/NEARBY_PERSON" }

    @Test
    fun theFirstPageIsAskedWithTheFilterAndTheNextPageWithItsCursor() {
        answer("""{"errno":0,"errmsg":"","data":{"offset":"p2","more":true}}""")
        val loader = ExploreNearbyPersonDataLoader(2, 60)
        val pages = Pages()
        val before = requests().size

        loader.onRefresh(pages, true)
        idleUntil { pages.refreshed.isNotEmpty() }

        val (first, success, more) = pages.refreshed.single()
        assertTrue(success)
        assertTrue(more)
        assertEquals("p2", first!!.offset)
        val query = requests().last().query
        assertTrue(query, query.contains("gender=2") && query.contains("timediff=60"))
        assertFalse(query, query.contains("offset="))

        answer("""{"errno":0,"errmsg":"","data":{"offset":"p3","more":false}}""")
        loader.setGender(1)
        loader.onLoadMore(pages)
        idleUntil { pages.appended.isNotEmpty() }

        assertFalse(pages.appended.single().third)
        assertEquals(before + 2, requests().size)
        val next = requests().last().query
        assertTrue(next, next.contains("offset=p2") && next.contains("gender=1"))
    }

    @Test
    fun aRefreshAskedForWhileAPageLoadsReplacesItAndAFailedFirstPageIsReportedAsSuch() {
        answer("""{"errno":0,"errmsg":"","data":{"offset":"p2","more":true}}""")
        val loader = ExploreNearbyPersonDataLoader(0, 0)
        val pages = Pages()
        val before = requests().size

        loader.onRefresh(pages, false)
        assertTrue(loader.loading)
        loader.pending = true
        idleUntil { pages.refreshed.isNotEmpty() }

        assertEquals(1, pages.refreshed.size)
        assertEquals(before + 2, requests().size)
        assertFalse(loader.pending)
        assertFalse(loader.loading)

        answer("""{"errno":500,"errmsg":"busy"}""")
        val failed = Pages()
        ExploreNearbyPersonDataLoader(0, 0).onRefresh(failed, false)
        idleUntil { failed.refreshed.isNotEmpty() }

        val (page, success, more) = failed.refreshed.single()
        assertNull(page)
        assertFalse(success)
        assertFalse(more)
    }
}
