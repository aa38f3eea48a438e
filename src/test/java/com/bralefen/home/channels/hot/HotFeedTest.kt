package com.bralefen.home.channels.hot

import android.app.Application
import android.os.Looper
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Pages of the hot feed: over HTTP, and what a next page keeps. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HotFeedTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/HOT_FEED.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":true,"offset":"o2",""" +
                    """"feeds":[{"type":3,"feed":{"relateid":"a"}},{"type":3,"feed":{"relateid":"c"}}]}}"""
            )
            File(data, "HotCard/HOT_CARD.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"more":true,"offset":"o1",""" +
                    """"feeds":[{"type":3,"feed":{"relateid":"p"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun <T> await(ref: AtomicReference<T>): T {
        repeat(500) {
            if (ref.get() != null) return ref.get()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return ref.get()
    }

    private fun feed(relateid: String): BaseFeed =
        BaseFeed.fromJSON(JSONObject("""{"type":3,"feed":{"relateid":"$relateid"}}"""))

    @Test
    fun nextPageIsFetchedOverHttpAndLeavesOutFeedsAlreadyShown() {
        val params = HotFeedParams("live", "live", offset = "o1", currentFeeds = listOf(feed("a"), feed("b")))
        val result = AtomicReference<Either<Failure, HotFeedResult>>()
        HotFeedUseCase(HotFeedServiceImpl2).execute(params) { result.set(it) }

        val page = (await(result) as Either.Right).b
        assertEquals(listOf("c"), page.feeds.map { it.relateid })
        assertTrue(page.more)
        assertEquals("o2", page.offset)
        val sent = backend.requests().last()
        assertEquals("/FEED/HOT_FEED", sent.path)
        val query = (sent.query ?: "") + "&" + (sent.body ?: "")
        assertTrue(query, query.contains("offset=o1"))
        assertTrue(query, query.contains("real_feeds=a%2Cb") || query.contains("real_feeds=a,b"))
    }

    @Test
    fun aPrefetchedHotListIsHandedToTheNextLiveRequest() {
        CachedHotFeedServiceImpl.prefetch()
        val cached = CachedHotFeedServiceImpl::class.java.getDeclaredField("cachedFeed").apply { isAccessible = true }
        repeat(500) {
            if (cached.get(null) == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val result = AtomicReference<Either<Failure, FocusData>>()
        CachedHotFeedServiceImpl.request(HotFeedServiceParams(20, "", "live", null, "", true)) { result.set(it) }

        val feed = (await(result) as Either.Right).b
        assertEquals(listOf("p"), feed.feeds.map { it.relateid })
        assertEquals(1, backend.requests().count { it.path == "/HotCard/HOT_CARD" })
    }

    @Test
    fun dynamicNextPageKeepsOnlyFeedsNotYetListed() {
        val service = object : DynamicFeedService {
            override fun request(params: DynamicFeedServiceParams, onResult: (Either<Failure, FocusData>) -> Unit): Any? {
                val data = FocusData()
                data.more = false
                data.feeds = listOf(feed("x"), feed("y"))
                onResult(Either.Right(data))
                return null
            }
        }
        val result = AtomicReference<Either<Failure, DynamicFeedResult>>()
        DynamicFeedUseCase(service).run(DynamicFeedParams(offset = "10", currentFeeds = listOf("x"))) { result.set(it) }

        assertEquals(listOf("y"), (result.get() as Either.Right).b.feeds.map { it.relateid })
    }
}
