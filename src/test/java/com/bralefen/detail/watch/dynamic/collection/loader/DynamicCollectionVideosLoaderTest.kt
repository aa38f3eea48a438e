package com.bralefen.detail.watch.dynamic.collection.loader

import android.app.Application
import android.os.Looper
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.detail.watch.WatchItem
import com.bralefen.main.feed.RecyclerListViewWrapper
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A collection's videos: a head refresh asks the backend for the collection's first page, a
 * footer refresh goes on from the offset that page returned; a ready page hands its own items.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicCollectionVideosLoaderTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/COLLECTION_FEEDS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":"o2","more":true,"feeds":[
                |{"type":3,"author":{"uid":"a1","nickname":"Ann"},"feed":{"relateid":"d1"}},
                |{"type":14,"feed":{"relateid":"x1"}}]}}""".trimMargin())
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private class Result : RecyclerListViewWrapper.RefreshCallback<List<DynamicWatch>, List<DynamicWatch>> {
        var head: List<DynamicWatch>? = null
        var footer: List<DynamicWatch>? = null
        var headMore: Boolean? = null
        var footerDone = false
        override fun onRefreshResult(data: List<DynamicWatch>?, success: Boolean, hasMore: Boolean) {
            head = data
            headMore = hasMore
        }

        override fun onLoadMoreResult(data: List<DynamicWatch>?, success: Boolean, hasMore: Boolean) {
            footer = data
            footerDone = true
        }
    }

    private class PageListener(private val ready: Boolean, private val items: List<WatchItem>?) :
        DynamicCollectionVideosLoader.Listener {
        var loadMoreAsked = false
        override fun isPageReady() = ready
        override fun getWatchItems() = items
        override fun loadMore() {
            loadMoreAsked = true
        }

        override fun hasMore() = false
    }

    @Test
    fun headThenFooterPagesComeFromTheCollectionRequest() {
        val loader = DynamicCollectionVideosLoader("c7", PageListener(false, null))
        val result = Result()
        loader.onRefresh(result, true)
        await { result.head != null }
        // Only the focus feeds (the image dynamic) become rows; the divider row is dropped.
        assertEquals(listOf("d1"), result.head!!.map { it.relateId })
        assertEquals(true, result.headMore)
        assertEquals("o2", loader.getOffset())
        assertTrue(loader.getHasMore())

        loader.onLoadMore(result)
        await { result.footerDone }
        assertEquals(listOf("d1"), result.footer!!.map { it.relateId })
        val asked = backend.requests().filter { it.path == "/FEED/COLLECTION_FEEDS" }
        assertEquals(2, asked.size)
        assertTrue(asked.all { it.query.contains("collection_id=c7") && it.query.contains("scene=collection") })
        assertTrue(asked[1].query.contains("offset=o2"))
    }

    @Test
    fun aReadyPageHandsItsOwnItemsAndLoadsMoreItself() {
        val listener = PageListener(true, emptyList())
        val loader = DynamicCollectionVideosLoader("c8", listener)
        val result = Result()
        loader.onRefresh(result, false)
        assertEquals(emptyList<DynamicWatch>(), result.head)
        assertEquals(false, result.headMore)

        loader.onLoadMore(result)
        assertTrue(listener.loadMoreAsked)
        assertEquals(false, result.footerDone)
        assertTrue(backend.requests().none { it.query.contains("collection_id=c8") })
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
