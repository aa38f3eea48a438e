package com.bralefen.nearby.explore

import android.app.Application
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.nearby.FilterParam
import com.bralefen.nearby.explore.entity.NearbyDiscoveryEntity
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The nearby discovery page: its request reaches the backend with the filter, and its sections become list items. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NearbyExploreServiceTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var pageFile: File

        private const val PAGE = """{"layout":["big","small","","photo"],"title":"附近","offset":"20","feeds":{
            "small":{"more":true,"feeds":[{"type":1,"feed":{"relateid":"s1"}},{"type":3,"feed":{"relateid":"p0"}}]},
            "big":{"feeds":[{"type":1,"feed":{"relateid":"b1"}}]},
            "photo":{"feeds":[{"type":3,"feed":{"relateid":"p1"}},{"type":1,"feed":{"relateid":"x"}}]},
            "ad":{"feeds":[{"type":6,"feed":{"background":"https://img/ad.png","url":"https://ad/page"}}]},
            "banner":"none"}}"""

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            pageFile = File(data, "nearby/discovery.json").apply { parentFile!!.mkdirs() }
            pageFile.writeText("""{"errno":0,"errmsg":"","data":$PAGE}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun request(offset: String?): Either<Failure, NearbyDiscoveryEntity>? {
        val param = NearbyExploreParam(FilterParam(gender = 2, status = 1), offset, true, emptyList(), "北京")
        val done = CountDownLatch(1)
        var result: Either<Failure, NearbyDiscoveryEntity>? = null
        NearbyExploreService.execute(param.toServiceParam()) { result = it; done.countDown() }
        val deadline = System.currentTimeMillis() + 10_000
        while (done.count > 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            done.await(50, TimeUnit.MILLISECONDS)
        }
        return result
    }

    @Test
    fun nextDiscoveryPageReachesBackendWithFilterAndIsParsed() {
        val page = (request("20") as Either.Right<NearbyDiscoveryEntity>).b
        assertEquals(listOf("big", "small", "photo"), page.layout)
        assertEquals("附近" to "20", page.title to page.offset)
        assertEquals(true, page.feeds.small?.more)
        val query = backend.requests().single { it.path == "/nearby/discovery" }.toString()
        assertTrue(query, query.contains("gender=2") && query.contains("status=1") && query.contains("offset=20"))
    }

    @Test
    fun refusedPageComesBackAsTheServersMessage() {
        val good = pageFile.readText()
        pageFile.writeText("""{"errno":1001,"errmsg":"请开启定位","data":null}""")
        try {
            val failure = (request(null) as Either.Left<Failure>).a
            assertEquals("请开启定位", (failure as Failure.MsgFailure).msg)
        } finally {
            pageFile.writeText(good)
        }
    }

    @Test
    fun sectionsBecomeItemsOfTheirKindOnly() {
        val feeds = parseDiscovery(JSONObject(PAGE)).feeds

        val small = feeds.small.toLiveSmallItems(showCity = true)
        val big = feeds.big.toLiveBigItems("北京", showCity = false)
        val pictures = feeds.photo.toPictureItems(showCity = true)
        val ads = feeds.ad.toAdItems()

        assertEquals(listOf("s1"), small.map { it.live.feed.relateid })
        assertEquals(listOf("b1" to "北京"), big.map { it.live.feed.relateid to it.myCity })
        assertEquals(listOf("p1"), pictures.map { it.feed.relateid })
        assertEquals(listOf(SealedNearbyExploreItem.Ads("https://img/ad.png", "https://ad/page")), ads)
        assertEquals(arrayListOf("s1", "b1", "p1"), flattenIds(small + big + pictures + ads))
        assertNull("a section that is not an object stays unset", feeds.banner)
        assertTrue(null.toLiveSmallItems(true).isEmpty())
    }
}
