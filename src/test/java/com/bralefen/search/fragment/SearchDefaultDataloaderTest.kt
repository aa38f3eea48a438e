package com.bralefen.search.fragment

import android.app.Application
import android.os.Looper
import com.bralefen.bean.TagsBannerFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The search page's default data: the focus feed and the tag banner together, with the stored hot words. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchDefaultDataloaderTest {

    private var backend: BackendStandIn? = null

    private fun startBackend(tags: String): BackendStandIn {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "FEED/FOCUS.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"offset":"15","more":true,"followings":3,"feeds":[]}}""")
        File(data, "SEARCH/TAGS_BANNER.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"type":5,"tags":$tags}}""")
        if (System.getProperty(BackendStandIn.PROPERTY) == null) {
            ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
        }
        val server = BackendStandIn(data, null)
        server.start(URI.create(HttpConstant.BACKEND).port)
        HttpClientNative.getInstance().client.connectionPool.evictAll()
        backend = server
        return server
    }

    @After
    fun stopBackend() {
        backend?.stop()
        HttpClientNative.getInstance().client.connectionPool.evictAll()
    }

    private class Result(val tags: List<String>?, val focus: FocusData?, val banner: TagsBannerFeed?)

    private fun load(): Result {
        var result: Result? = null
        SearchDefaultDataloader { tags, focus, banner -> result = Result(tags, focus, banner) }.load()
        repeat(500) {
            if (result == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        return result!!
    }

    @Test
    fun focusFeedBannerAndStoredHotWordsArriveTogether() {
        val server = startBackend("""[{"name":"唱歌","target":"bralefen://tag/1"}]""")
        PreferenceManagerLite.setString("search_hot_tags", """{"tags":[{"tag":"舞蹈"},{"tag":"游戏"}]}""")

        val result = load()
        assertEquals(listOf("舞蹈", "游戏"), result.tags)
        assertEquals("15", result.focus!!.offset)
        assertEquals(3, result.focus.followings)
        assertEquals("唱歌", result.banner!!.tags[0].name)

        val focusAsk = server.requests().first { it.path == "/FEED/FOCUS" }
        assertTrue(focusAsk.query.split("&").containsAll(listOf("num=15", "name=recommend", "privacy=Y")))
        assertTrue(server.requests().any { it.path == "/SEARCH/TAGS_BANNER" })
    }

    @Test
    fun emptyBannerAndBrokenHotWordsComeBackAsNull() {
        startBackend("[]")
        PreferenceManagerLite.setString("search_hot_tags", """{"words":[]}""")

        val result = load()
        assertNull(result.tags)
        assertNull(result.banner)
        assertEquals("15", result.focus!!.offset)
    }
}
