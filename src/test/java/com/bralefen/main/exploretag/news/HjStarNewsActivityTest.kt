package com.bralefen.main.exploretag.news

import android.os.Looper
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.staggeredfeed.R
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The star-news screen asks the backend for its first page when it comes up and lists the news. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HjStarNewsActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "feeds/news.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"more":false,"offset":2,"list":[
                    {"title":"A","sub_title":"a","img_l":"","clk_scheme":"","clk_url":""},
                    {"title":"B","sub_title":"b","img_l":"","clk_scheme":"","clk_url":""}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun firstPageIsRequestedAndListed() {
        val activity = Robolectric.buildActivity(HjStarNewsActivity::class.java).setup().get()
        val wrapper = activity.findViewById<RecyclerListViewWrapper<*, *>>(R.id.recycler_wrapper)
        repeat(500) {
            if (wrapper.adapter.getDataCount() < 2) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(2, wrapper.adapter.getDataCount())
        val sent = backend.requests().first { it.path == "/feeds/news" }.let { it.query ?: it.body }
        assertTrue(sent, sent.split("&").containsAll(listOf("offset=0", "num=10")))
    }
}
