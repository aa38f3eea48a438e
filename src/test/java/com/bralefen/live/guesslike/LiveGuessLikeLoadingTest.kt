package com.bralefen.live.guesslike

import android.app.Application
import com.bralefen.network.HttpError
import com.bralefen.network.HttpListener
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The guess-like screen's requests against the backend stand-in (only the guess-like list answers). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveGuessLikeLoadingTest {

    companion object {
        private const val ANSWER = """{"errno":0,"errmsg":"","data":{"more":true,"offset":40,"feeds":[]}}"""
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/GUESS_LIKE.json").apply { parentFile!!.mkdirs() }.writeText(ANSWER)
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun guessLikeAnswerTextReachesTheListener() {
        var text: String? = null
        LiveGuessLikeNetUtils.requestGuessLike<LiveGuessLikeBean>("live9", "20", "10", object : HttpListener<String> {
            override fun onResponse(response: String?) {
                text = response
            }

            override fun onFailure(error: HttpError?) {
                text = "failed: $error"
            }
        })
        val end = System.currentTimeMillis() + 10_000
        while (text == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(ANSWER, text)
        val query = backend.requests().last { it.path == "/FEED/GUESS_LIKE" }.query
        assertTrue(query, query.contains("liveId=live9") && query.contains("offset=20"))
    }

    @Test
    fun refreshSucceedsWithTheListsThatAnsweredAndPagesFromTheGuessLikeOffset() {
        val loader = LiveGuessLikeDataLoader("live9", null)
        var result: Triple<LiveGuessLikeDataLoader.LiveFeedDataWithFollow?, Boolean, Boolean>? = null
        loader.onRefresh(object : RecyclerListViewWrapper.RefreshCallback<LiveGuessLikeDataLoader.LiveFeedDataWithFollow, List<LiveFeed>> {
            override fun onRefreshResult(data: LiveGuessLikeDataLoader.LiveFeedDataWithFollow?, success: Boolean, hasMore: Boolean) {
                result = Triple(data, success, hasMore)
            }

            override fun onLoadMoreResult(data: List<LiveFeed>?, success: Boolean, hasMore: Boolean) {}
        }, false)
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        val (data, success, more) = result!!
        assertTrue(success)
        assertTrue(more)
        assertNotNull(data!!.liveGuessLikeBean)
        assertNull(data.myFollowBean)
        assertEquals(40, loader.offset)
    }
}
