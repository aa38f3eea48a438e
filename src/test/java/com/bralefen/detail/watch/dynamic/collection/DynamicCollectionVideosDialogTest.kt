package com.bralefen.detail.watch.dynamic.collection

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.detail.watch.WatchListFragment
import com.bralefen.detail.watch.dynamic.NewDynamicDetailActivity
import com.bralefen.detail.watch.dynamic.NewDynamicDetailFragment
import com.bralefen.main.initHelper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestViews
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A video of a collection opened as the app opens a dynamic: its page names the collection, and
 * a tap on that row opens the collection's videos from the backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicCollectionVideosDialogTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/url.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"type":4,"author":{"uid":"1001","nickname":"小明"},
                   "feed":{"relateid":"v1","title":"海边","collection_id":"c9","collection_name":"旅行"}}}""")
            File(data, "FEED/COLLECTION_FEEDS.json").writeText(
                """{"errno":0,"errmsg":"","data":{"offset":"","more":false,"feeds":[
                   {"type":3,"author":{"uid":"1001","nickname":"小明"},"feed":{"relateid":"d1","short_title":"第一站"}},
                   {"type":3,"author":{"uid":"1001","nickname":"小明"},"feed":{"relateid":"d2","short_title":"第二站"}}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    private fun waitFor(check: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun theCollectionRowListsTheCollectionsVideos() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        BaseApplication.init(app)
        initHelper()
        val watch = DynamicWatch("v1", 4, "1001", "小明", "小明", null, "https://v.example/v1.mp4",
            emptyList(), null, "海边", 0L, null, "")
        val launcher = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        NewDynamicDetailActivity.start(launcher, "collection_test", "test", listOf(watch), 0)
        val controller = Robolectric.buildActivity(NewDynamicDetailActivity::class.java,
            shadowOf(launcher).nextStartedActivity).setup()
        val list = controller.get().supportFragmentManager.fragments.filterIsInstance<WatchListFragment>().single()
        fun page() = list.childFragmentManager.fragments.filterIsInstance<NewDynamicDetailFragment>().firstOrNull()
        fun row() = page()?.view?.findViewById<View>(R.id.ga)
        waitFor { row()?.visibility == View.VISIBLE }
        assertEquals("合集·旅行", page()!!.requireView().findViewById<TextView>(R.id.E20).text.toString())

        row()!!.performClick()
        fun dialog() = list.childFragmentManager.findFragmentByTag("DynamicCollectionVideosDialog") as? DynamicCollectionVideosDialog
        waitFor { dialog()?.view?.let { TestViews.findText(it, "第二站") } != null }
        val view = dialog()!!.requireView()
        assertEquals("旅行", view.findViewById<TextView>(R.id.tv_collection_name).text.toString())
        assertNotNull(TestViews.findText(view, "第一站"))
        assertNotNull(TestViews.findText(view, "第二站"))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
