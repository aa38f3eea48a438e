package com.bralefen.p2pvideo

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.p2pvideo.bean.BeanList
import com.bralefen.p2pvideo.bean.GetListBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The 1v1 list's pages come from p2p/GET_LIST; the first page's banners become a row of the list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class P2PListDataLoaderTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "p2p").mkdirs()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private class Page(val data: GetListBean?, val success: Boolean, val more: Boolean)

    private fun load(first: Boolean, loader: P2PListDataLoader): Page {
        var page: Page? = null
        val callback = object : RecyclerListViewWrapper.RefreshCallback<GetListBean, GetListBean> {
            override fun onRefreshResult(data: GetListBean?, success: Boolean, hasMore: Boolean) { page = Page(data, success, hasMore) }
            override fun onLoadMoreResult(data: GetListBean?, success: Boolean, hasMore: Boolean) { page = Page(data, success, hasMore) }
        }
        if (first) loader.onRefresh(callback, false) else loader.onLoadMore(callback)
        repeat(500) {
            if (page == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        return page!!
    }

    @Test
    fun firstPagePutsTheBannersInAtTheirPositionAndTheNextPageGoesOnFromItsCursor() {
        File(data, "p2p/GET_LIST.json").writeText(
            """{"errno":0,"errmsg":"","data":{"offset":"20","more":true,"title":"1v1",
               "banner":[{"image":"b.png","url":"https://x/b"}],"banner_position":5,
               "list":[{"uid":"1","nickname":"A"},{"uid":"2","nickname":"B"}]}}""")
        val loader = P2PListDataLoader(Robolectric.buildActivity(Activity::class.java).get())
        val page = load(true, loader)
        assertTrue(page.success)
        assertTrue(page.more)
        // a banner position past the rows' end puts the banner row last
        assertEquals(listOf("1", "2", null), page.data!!.list.map { it.uid })
        assertEquals(BeanList.TYPE_BANNER, page.data!!.list[2].BeanListType)
        assertEquals("20", loader.offset)
        assertTrue(backend.requests().last().query.contains("offset=0"))

        load(false, loader)
        assertTrue(backend.requests().last().query.contains("offset=20"))
    }

    @Test
    fun aFailedPageIsReportedWithoutDataAndKeepsTheCursor() {
        File(data, "p2p/GET_LIST.json").delete()
        val loader = P2PListDataLoader(Robolectric.buildActivity(Activity::class.java).get())
        loader.offset = "40"
        val page = load(false, loader)
        assertFalse(page.success)
        assertNull(page.data)
        assertEquals("40", loader.offset)
    }
}
