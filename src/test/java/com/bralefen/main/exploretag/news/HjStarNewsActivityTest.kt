package com.bralefen.main.exploretag.news

import android.os.Looper
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import com.bralefen.staggeredfeed.R
import java.io.File
import java.net.ServerSocket
import java.net.URI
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
            if (System.getProperty(BackendStandIn.PROPERTY) == null) {
                ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
            }
            backend = BackendStandIn(data, null)
            backend.start(URI.create(HttpConstant.BACKEND).port)
            HttpClientNative.getInstance().client.connectionPool.evictAll()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            HttpClientNative.getInstance().client.connectionPool.evictAll()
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
