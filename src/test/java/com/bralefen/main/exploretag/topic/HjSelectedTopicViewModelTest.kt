package com.bralefen.main.exploretag.topic

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.EmptyFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The selected topic page's list: the topic's header row, then its dynamics, page by page. */
@RunWith(RobolectricTestRunner::class)
class HjSelectedTopicViewModelTest {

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

    /** Records what the view model hands to the list. */
    private class Pages : RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> {
        val refreshed = mutableListOf<Triple<FocusData?, Boolean, Boolean>>()
        val appended = mutableListOf<Triple<FocusData?, Boolean, Boolean>>()
        override fun onRefreshResult(data: FocusData?, success: Boolean, hasMore: Boolean) {
            refreshed += Triple(data, success, hasMore)
        }

        override fun onLoadMoreResult(data: FocusData?, success: Boolean, hasMore: Boolean) {
            appended += Triple(data, success, hasMore)
        }
    }

    private fun answer(path: String, json: String?) {
        val file = File(data, "$path.json")
        if (json == null) file.delete() else file.apply { parentFile!!.mkdirs() }.writeText(json)
    }

    @Test
    fun aRefreshPutsTheTopicHeaderAboveTheTopicsFirstPageAndReportsItAsTheFirstPage() {
        answer("feeds/topicDetail", """{"errno":0,"errmsg":"","data":{"topic":"t1","rule":"晒出你的周末","watchNum":5,""" +
            """"title":"周末去哪儿","tag":"","post_status":true}}""")
        answer("feeds/dynamicList", """{"errno":0,"errmsg":"","data":{"offset":"o2","more":true,"total":"12",""" +
            """"feeds":[${live("D1")},${live("D2")}]}}""")
        val viewModel = HjSelectedTopicViewModel(ApplicationProvider.getApplicationContext<Application>())
        val pages = Pages()

        viewModel.refresh4(pages, "t1")
        idleUntil { pages.refreshed.isNotEmpty() }

        val (page, success, more) = pages.refreshed.single()
        assertTrue(success)
        assertTrue(more)
        val header = page!!.feeds[0] as SelectedTopic
        assertEquals(9003, header.type)
        assertEquals("周末去哪儿", header.title)
        assertEquals("12", header.total)
        assertEquals(3, page.feeds.size)
        assertEquals("周末去哪儿", viewModel.topicState.value)
        assertTrue(viewModel.loadingState.value)
        assertEquals("o2", viewModel.offset)
        val list = backend.requests().last { it.path == "/feeds/dynamicList" }
        assertTrue(list.query, list.query.contains("scene=topic") && list.query.contains("topic_tag=t1") && list.query.contains("num=40"))
        assertFalse(list.query, list.query.contains("offset="))
        assertTrue(backend.requests().last { it.path == "/feeds/topicDetail" }.query.contains("topic=t1"))
    }

    @Test
    fun withoutTopicDetailsTheHeaderIsThePlaceholderAnEmptyTopicShowsTheEmptyRowAndTheNextPageSendsTheCursor() {
        answer("feeds/topicDetail", null)
        answer("feeds/dynamicList", """{"errno":0,"errmsg":"","data":{"offset":"o2","more":true,"total":"0","feeds":[]}}""")
        val viewModel = HjSelectedTopicViewModel(ApplicationProvider.getApplicationContext<Application>())
        val pages = Pages()

        viewModel.refresh4(pages, "t9")
        idleUntil { pages.refreshed.isNotEmpty() }

        val feeds = pages.refreshed.single().first!!.feeds
        assertEquals("精选话题", (feeds[0] as SelectedTopic).title)
        assertTrue(feeds[1] is EmptyFeed)
        assertEquals(2, feeds.size)
        assertFalse(viewModel.loadingState.value)

        answer("feeds/dynamicList", """{"errno":0,"errmsg":"","data":{"offset":"o3","more":false,"feeds":[${live("D3")}]}}""")
        viewModel.loadMore(pages, "t9")
        idleUntil { pages.appended.isNotEmpty() }

        val (next, success, more) = pages.appended.single()
        assertTrue(success)
        assertFalse(more)
        assertEquals(1, next!!.feeds.size)
        assertEquals(1, pages.refreshed.size)
        assertTrue(backend.requests().last { it.path == "/feeds/dynamicList" }.query.contains("offset=o2"))
    }
}
