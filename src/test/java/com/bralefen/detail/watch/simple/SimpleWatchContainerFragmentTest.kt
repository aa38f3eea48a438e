package com.bralefen.detail.watch.simple

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.detail.watch.WatchListFragment
import com.bralefen.home.InjectHelper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.MutableStateFlow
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

/** An immersive home sub is a full-screen watch list of its rank's live and video feeds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimpleWatchContainerFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/HOT_FEED.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":"o2","more":true,"feeds":[{"type":1,"feed":{"relateid":"a"}},
                   {"type":3,"feed":{"relateid":"b"}},{"type":4,"author":{"uid":"u1"},"feed":{"relateid":"c"}}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun anImmersiveSubShowsTheWatchListOfItsRank() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val sub = HjFeedCategoryItemSub("", "沉浸", "tag_immerse", "live", HjFeedCategoryItemSub.FEED_STYLE_IMMERSE)
        val page = InjectHelper.homeInterface!!.createPage(sub, 0, MutableStateFlow(0))
        assertTrue(page is SimpleWatchContainerFragment)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()

        fun list() = page.childFragmentManager.findFragmentById(R.id.watch_list_container) as? WatchListFragment
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list()?.viewModel?.itemsFlow?.value?.isNotEmpty() == true) break
            Thread.sleep(10)
        }
        assertTrue(backend.requests().first().query.contains("name=tag_immerse"))
        // Only live and video feeds are watches: the image feed b is left out. The list then asks for
        // a next page, which the stand-in answers with the same file, so only the first page is checked.
        assertEquals(listOf("a", "c"), list()!!.viewModel.itemsFlow.value.map { it.relateId }.take(2))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
