package com.bralefen.staggeredfeed

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.topic.model.category.CategoryBean
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** One page of a category's lives, from the backend through the service GetLiveServiceFactoryImpl builds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetLiveServiceTest {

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

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    private fun answer(body: String) {
        File(data, "FEED/FEEDS_BY_NAME.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun load(params: GetLiveParams): Either<Failure, CategoryBean> {
        var result: Either<Failure, CategoryBean>? = null
        GetLiveServiceFactoryImpl().get().get(params, { result = it }) { it }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun aPageOfTheCategorysLivesComesWithItsOffset() {
        answer("""{"errno":0,"errmsg":"","data":{"offset":"o2","more":true,"sections":[{"title":"rooms",
            "feeds":[{"type":1,"feed":{"relateid":"a"}},{"type":1,"feed":{"relateid":"b"}}]}]}}""")

        val page = (load(GetLiveParams("pal_room", "o1", name_source = "tag_pr_social")) as Either.Right).b

        assertEquals(listOf("a", "b"), page.allFeeds.map { (it as LiveFeed).relateid })
        assertEquals("o2", page.offset)
        assertTrue(page.more)
        val sent = backend.requests().last { it.path == "/FEED/FEEDS_BY_NAME" }.query
        assertTrue(sent, sent.contains("name=pal_room") && sent.contains("offset=o1") &&
            sent.contains("num=20") && sent.contains("source=tag_pr_social"))
    }

    @Test
    fun aRefusedRequestFails() {
        answer("""{"errno":1001,"errmsg":"busy","data":{}}""")
        assertTrue(load(GetLiveParams("pal_room", "", name_source = "")) is Either.Left)
    }
}
