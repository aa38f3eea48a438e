package com.bralefen.main.focus.newui

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.PublishFeed
import com.bralefen.dynamicpublish.DynamicPublishManager
import com.bralefen.dynamicpublish.task.PublishTask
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The focus page lists the dynamics of feeds/dynamicList under its cards; a dynamic being published
 * shows as a row at the top, is posted (FEED/PUBLISH_DYNAMIC) and reported published.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewSubFocusFragmentTest {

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
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun listsTheDynamicsAndPublishesANewOne() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        File(data, "feeds").mkdirs()
        File(data, "feeds/dynamicList.json").writeText(
            """{"errno":0,"errmsg":"","data":{"offset":"1","more":false,"feeds":[
              {"type":17,"relateid":"d1","content":"今天天气好"}]}}"""
        )
        File(data, "FEED").mkdirs()
        File(data, "FEED/PUBLISH_DYNAMIC.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = NewSubFocusFragment.newInstance()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<NewExploreFocusListWrapper>(com.bralefen.R.id.CN)
        val adapter = list.recyclerView.adapter as NewExploreFocusAdapter
        // The followed-lives card, the interested-people card and the title come before the dynamic.
        waitFor { adapter.getFeeds2().any { it.relateid == "d1" } }
        assertEquals(4, adapter.getDataCount())

        DynamicPublishManager.getInstance().addTask(PublishTask(PublishTask.TYPE_TEXT, "hello", emptyList()))
        waitFor { adapter.getFeeds2().firstOrNull() is PublishFeed }
        waitFor { ShadowToast.getTextOfLatestToast() == "发布成功" }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests().any { it.path == "/FEED/PUBLISH_DYNAMIC" && it.body.contains("content=hello") })
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        DynamicPublishManager.getInstance().getTasks().forEach { DynamicPublishManager.getInstance().cancelTask(it.pubId) }
    }

    @Test
    fun aFailedNextPageIsAskedForAgainFromItsOffset() {
        File(data, "feeds").mkdirs()
        val list = File(data, "feeds/dynamicList.json")
        list.writeText("""{"errno":0,"errmsg":"","data":{"offset":"p2","more":true,"feeds":[{"type":17,"relateid":"d1","content":"早"}]}}""")
        val told = mutableListOf<Boolean>()
        val pages = object : RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> {
            override fun onRefreshResult(data: FocusData?, success: Boolean, hasMore: Boolean) { told += success }
            override fun onLoadMoreResult(data: FocusData?, success: Boolean, hasMore: Boolean) { told += success }
        }
        val loader = NewExploreFocusDataLoader()
        loader.onRefresh(pages, false)
        waitFor { told.size == 1 }
        list.writeText("""{"errno":500,"errmsg":"busy","data":null}""")
        loader.onLoadMore(pages)
        waitFor { told.size == 2 }
        loader.onLoadMore(pages)
        waitFor { told.size == 3 }

        assertEquals(listOf(true, false, false), told)
        assertTrue(backend.requests().last { it.path == "/feeds/dynamicList" }.query.contains("offset=p2"))
    }
}
