package com.bralefen.profile.watchhistory.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.feed.FocusData
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.profile.watchhistory.helper.WatchedDynamicManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Watched dynamics are kept newest first, once each, a page of 40 at a time; the watched list asks
 * the backend for the feeds of one page's relate ids, and an empty history shows the empty view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyWatchedDynamicViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "MAP/FEEDS_BY_RELATE_IDS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":"","more":false,"feeds":[
                |{"type":1,"author":{"uid":"a1","nickname":"Ann"},"feed":{"relateid":"d2"}}]}}""".trimMargin())
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private class Result : RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> {
        var refreshed: FocusData? = null
        var done = false
        override fun onRefreshResult(data: FocusData?, success: Boolean, hasMore: Boolean) {
            refreshed = data
            done = true
        }

        override fun onLoadMoreResult(data: FocusData?, success: Boolean, hasMore: Boolean) {
        }
    }

    @Before
    fun clearHistory() {
        WatchedDynamicManager.getInstance().clear()
    }

    @Test
    fun dynamicsAreKeptNewestFirstOnceEachInPagesOfForty() {
        val manager = WatchedDynamicManager.getInstance()
        manager.addWatched("d1")
        manager.addWatched("d2")
        manager.addWatched("d1")
        manager.addWatched("")
        assertEquals(listOf("d1", "d2"), manager.getDynamicsByPage(0).map { it.relateid })

        (3..41).forEach { manager.addWatched("d$it") }
        assertEquals(40, manager.getDynamicsByPage(0).size)
        assertEquals("d41", manager.getDynamicsByPage(0).first().relateid)
        assertEquals(listOf("d2"), manager.getDynamicsByPage(1).map { it.relateid })
    }

    @Test
    fun refreshAsksForTheWatchedFeedsOrShowsEmpty() {
        val viewModel = MyWatchedDynamicViewModel(ApplicationProvider.getApplicationContext())
        var empty: Boolean? = null
        val emptyResult = Result()
        viewModel.refresh(emptyResult) { empty = it }
        await { emptyResult.done }
        assertEquals(true, empty)

        WatchedDynamicManager.getInstance().addWatched("d1")
        WatchedDynamicManager.getInstance().addWatched("d2")
        val result = Result()
        viewModel.refresh(result) { empty = it }
        await { result.done }
        assertEquals(false, empty)
        assertNotNull(result.refreshed)
        assertEquals(listOf("d2"), result.refreshed!!.feeds.map { it.relateid })
        assertTrue(backend.requests().any { it.path == "/MAP/FEEDS_BY_RELATE_IDS" && it.query.contains("relateids=d2%2Cd1") })
    }

    private fun await(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }
}
