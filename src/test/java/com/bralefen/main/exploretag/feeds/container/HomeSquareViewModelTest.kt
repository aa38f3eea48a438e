package com.bralefen.main.exploretag.feeds.container

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.manager.PreferenceManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The square tab's data: a refresh loads the news and topic card, the rolling message and the hot
 * scene's first page from the backend through LegacyHomeSquareRepository; the next page follows
 * the page's offset; a scene whose page fails is retried only on request.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeSquareViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        private fun feed(id: String) =
            """{"type":1,"author":{"uid":"u$id","nickname":"主播$id"},"feed":{"relateid":"$id","title":"直播$id"}}"""

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            write("Feeds/Square.json",
                """{"errno":0,"errmsg":"","data":{"news":{"title":"广场新闻","list":[]},
                   "topic_list":[{"title":"今日话题","topic":"t1","avatar_list":["a.png"]}]}}""")
            write("SquareWorldChat/URL.json",
                """{"errno":0,"errmsg":"","data":{"nickname":"小鱼","content":"大家好","content_sum":"小鱼: 大家好","id":"m1"}}""")
            write("FEED/HOT_NEW_FEEDS.json",
                """{"errno":0,"errmsg":"","data":{"offset":"30","more":true,"feeds":[${feed("r1")},${feed("r2")}]}}""")
            backend = TestBackend.start(data)
        }

        private fun write(path: String, text: String) =
            File(data, path).apply { parentFile!!.mkdirs() }.writeText(text)

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // Polling waits forever here, so only the refresh's own requests go out.
    private val model = HomeSquareViewModel(scope = scope, waitForPoll = { awaitCancellation() })

    @Before
    fun appContext() = BaseApplication.init(RuntimeEnvironment.getApplication())

    @After
    fun stopScope() = scope.cancel()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; state ${model.viewState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun hotRequests() = backend.requests().filter { it.path == "/FEED/HOT_NEW_FEEDS" }

    @Test
    fun activationLoadsTopRollAndTheHotPage() {
        model.setActive(true, "acc1")
        waitFor { !model.viewState.value.refreshing && model.viewState.value.sceneState("hot").page != null }

        val state = model.viewState.value
        assertEquals("广场新闻", state.top?.news?.title)
        assertEquals(listOf("今日话题"), state.top?.topics?.map { it.title })
        assertEquals("小鱼", state.roll?.nickname)
        assertEquals("小鱼: 大家好", state.roll?.summary)
        val page = state.sceneState("hot").page!!
        assertEquals(listOf("r1", "r2"), page.feeds.map { it.relateid })
        assertEquals("30", page.offset)
        assertTrue(page.more)
        assertTrue(hotRequests().last().query.contains("scene=hot"))
        // The shown relate ids are kept for the next request.
        assertEquals("r1,r2", PreferenceManager.getString("hot_feed_relate_ids"))

        // The next page asks from the page's offset; feeds already shown are not added twice.
        val first = File(data, "FEED/HOT_NEW_FEEDS.json").readText()
        write("FEED/HOT_NEW_FEEDS.json",
            """{"errno":0,"errmsg":"","data":{"offset":"60","more":false,"feeds":[${feed("r2")},${feed("r3")}]}}""")
        try {
            assertTrue(model.loadMore("hot"))
            waitFor { !model.viewState.value.sceneState("hot").loadingMore }
        } finally {
            write("FEED/HOT_NEW_FEEDS.json", first)
        }
        assertTrue(hotRequests().last().query.contains("offset=30"))
        assertEquals(listOf("r1", "r2", "r3"), model.viewState.value.sceneState("hot").page!!.feeds.map { it.relateid })
    }

    @Test
    fun aFailedScenePageIsRetriedOnlyOnRequest() {
        model.setActive(true, "acc2")
        waitFor { model.viewState.value.sceneState("hot").page != null }
        File(data, "FEED/HOT_NEW_FEEDS.json").renameTo(File(data, "FEED/held.json"))
        try {
            model.selectTab("new")
            waitFor { model.viewState.value.sceneState("new").pageFailed }
            val failed = model.viewState.value.sceneState("new")
            assertNull(failed.page)
            assertFalse(failed.initialLoading)
            // A scene that loaded is no retry.
            assertFalse(model.startSceneLoad("hot"))
        } finally {
            File(data, "FEED/held.json").renameTo(File(data, "FEED/HOT_NEW_FEEDS.json"))
        }
        assertTrue(model.startSceneLoad("new"))
        waitFor { model.viewState.value.sceneState("new").page != null }
        assertTrue(hotRequests().last().query.contains("scene=new"))
        assertFalse(model.viewState.value.sceneState("new").pageFailed)
    }

    @Test
    fun backOnASceneNotYetLoadedTheRollIsPolledAgain() {
        var polls = 0
        val square = HomeSquareViewModel(scope = scope, waitForPoll = { polls++; awaitCancellation() })
        square.setActive(true, "acc3")
        waitFor { !square.viewState.value.refreshing && polls == 1 }
        square.setActive(false)
        // Picked while the square is away, the new scene waits for the square to come back.
        square.selectTab("new")

        square.setActive(true)
        waitFor { square.viewState.value.sceneState("new").page != null }
        assertEquals(2, polls)
    }
}
