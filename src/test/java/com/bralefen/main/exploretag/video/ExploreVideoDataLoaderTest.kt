package com.bralefen.main.exploretag.video

import com.bralefen.main.exploretag.video.feed.VideoFeedData
import com.bralefen.main.feed.RecyclerListViewWrapper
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

/** The explore video tab's pages: videos of a rank from TOPIC/RANK_FEED, with the tab's banner cards first. */
@RunWith(RobolectricTestRunner::class)
class ExploreVideoDataLoaderTest {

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

        private fun live(id: String) = """{"type":1,"author":{"uid":"u$id","nickname":"主播$id"},"feed":{"relateid":"$id"}}"""
    }

    private class Pages : RecyclerListViewWrapper.RefreshCallback<VideoDataWithTag, VideoFeedData> {
        val refreshed = mutableListOf<Triple<VideoDataWithTag?, Boolean, Boolean>>()
        val appended = mutableListOf<Triple<VideoFeedData?, Boolean, Boolean>>()
        override fun onRefreshResult(data: VideoDataWithTag?, success: Boolean, hasMore: Boolean) {
            refreshed += Triple(data, success, hasMore)
        }

        override fun onLoadMoreResult(data: VideoFeedData?, success: Boolean, hasMore: Boolean) {
            appended += Triple(data, success, hasMore)
        }
    }

    private fun answer(path: String, json: String?) {
        val file = File(data, "$path.json")
        if (json == null) file.delete() else file.apply { parentFile!!.mkdirs() }.writeText(json)
    }

    private fun lastQuery(path: String) = backend.requests().last { it.path == path }.query

    @Test
    fun theFirstPageBringsTheRanksVideosWithTheTabsBannerAndTheNextPageFollowsTheCursor() {
        ExploreVideoDataLoader.shuffleCounter = -1
        answer("TOPIC/RANK_FEED", """{"errno":0,"errmsg":"","data":{"offset":"v2","more":true,""" +
            """"feeds":{"data":[${live("V1")},${live("V2")}]}}}""")
        answer("HOME/BANNER", """{"errno":0,"errmsg":"","data":{"cards":[{"title":"周末放映"}]}}""")
        val loader = ExploreVideoDataLoader("video_hot", true)
        val pages = Pages()

        loader.onRefresh(pages, true)
        idleUntil { pages.refreshed.isNotEmpty() }

        val (first, success, more) = pages.refreshed.single()
        assertTrue(success)
        assertTrue(more)
        assertEquals(2, first!!.feedData.feeds.data.size)
        assertEquals(1, first.card.cards.size)
        assertNull(first.tags)
        val query = lastQuery("/TOPIC/RANK_FEED")
        assertTrue(query, query.contains("name=video_hot") && query.contains("num=20") && query.contains("shuffle=0"))
        assertFalse(query, query.contains("offset="))
        assertTrue(lastQuery("/HOME/BANNER").contains("position=banner_tab_video"))

        answer("TOPIC/RANK_FEED", """{"errno":0,"errmsg":"","data":{"offset":"v3","more":false,"feeds":{"data":[${live("V3")}]}}}""")
        loader.onLoadMore(pages)
        idleUntil { pages.appended.isNotEmpty() }

        val (next, nextSuccess, nextMore) = pages.appended.single()
        assertTrue(nextSuccess)
        assertFalse(nextMore)
        assertEquals(1, next!!.feeds.data.size)
        assertEquals("v3", loader.offset)
        val nextQuery = lastQuery("/TOPIC/RANK_FEED")
        assertTrue(nextQuery, nextQuery.contains("offset=v2") && nextQuery.contains("shuffle=0"))
    }

    @Test
    fun freshPagesTakeTurnsAtShufflingAndAFirstPageWithNoAnswerAtAllFails() {
        ExploreVideoDataLoader.shuffleCounter = -1
        answer("TOPIC/RANK_FEED", """{"errno":0,"errmsg":"","data":{"offset":"v2","more":true,"feeds":{"data":[]}}}""")
        val loader = ExploreVideoDataLoader("video_new", false)
        val shuffles = (1..4).map {
            val pages = Pages()
            loader.onRefresh(pages, false)
            idleUntil { pages.refreshed.isNotEmpty() }
            Regex("shuffle=(\\d)").find(lastQuery("/TOPIC/RANK_FEED"))!!.groupValues[1]
        }
        assertEquals(listOf("0", "1", "1", "0"), shuffles)

        answer("TOPIC/RANK_FEED", null)
        val failed = Pages()
        loader.onRefresh(failed, false)
        idleUntil { failed.refreshed.isNotEmpty() }

        assertEquals(Triple(null, false, false), failed.refreshed.single())
    }
}
