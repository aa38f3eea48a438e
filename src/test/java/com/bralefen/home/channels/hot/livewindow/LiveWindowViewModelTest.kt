package com.bralefen.home.channels.hot.livewindow

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bralefen.base.BaseApplication
import com.bralefen.home.channels.hot.LiveWindow
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The live window of the hot list: its feed and its recommended list come from the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveWindowViewModelTest {

    companion object {
        private lateinit var data: File
        private lateinit var backend: BackendStandIn

        private fun live(relateid: String) = """{"type":1,"feed":{"relateid":"$relateid"}}"""

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/GetFeed.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":${live("w1")}}""")
            File(data, "FEED/FEEDS_BY_NAME.json").writeText(
                """{"errno":0,"errmsg":"","data":{"more":true,"offset":"o2","feeds":[${live("a")},${live("w1")},${live("b")}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    /** The outer source of the window, as the app's window owner gives it. */
    private class Outer(app: Application) : OutLiveWindowViewModel(app) {
        val window = MutableLiveData<LiveWindow>()
        val changed = mutableListOf<LiveWindow>()
        override fun getLiveWindowLiveData(): LiveData<LiveWindow> = window
        override fun onLiveWindowChanged(liveWindow: LiveWindow) {
            changed.add(liveWindow)
        }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun window(liveId: String, listName: String = "live_window") =
        LiveWindow("1", "", "", "", "", listName, liveId, "", "", "", "cb")

    private fun awaitUntil(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun windowGetsItsFeedAndItsListStartsWithIt() {
        val outer = Outer(app)
        val model = LiveWindowViewModel(outer, app)
        // The window's views observe mute and visibility; a window change resets both.
        model.getMuteLiveData().observeForever { }
        model.getVisibleLiveData().observeForever { }
        model.setMute(false)
        val shown = window("w1")
        outer.window.value = shown

        awaitUntil { model.getCurrentWindow() != null }
        assertSame(shown, model.getCurrentWindow())
        assertEquals("w1", shown.feed!!.relateid)
        assertEquals("cb", shown.feed!!.callback)
        assertEquals(true, model.getMuteLiveData().value)
        assertEquals(true, model.getVisibleLiveData().value)
        val feedRequest = backend.requests().last { it.path == "/FEED/GetFeed" }
        val feedQuery = (feedRequest.query ?: "") + "&" + (feedRequest.body ?: "")
        assertTrue(feedQuery, feedQuery.contains("relateid=w1") && feedQuery.contains("flush=1"))

        model.loadFeedList()
        awaitUntil { model.getFeedWrapperLiveData().value != null }
        val list = model.getFeedWrapperLiveData().value!!
        assertEquals(listOf("w1", "a", "b"), list.feeds.map { it.relateid })
        assertEquals("o2", list.param.offset)
        assertEquals("live_window", list.param.listName)
        assertTrue(list.more)
        assertEquals(listOf(shown), outer.changed)
        val listRequest = backend.requests().last { it.path == "/FEED/FEEDS_BY_NAME" }
        assertTrue(listRequest.toString(), ((listRequest.query ?: "") + (listRequest.body ?: "")).contains("name=live_window"))
    }

    @Test
    fun feedOfAReplacedWindowIsDroppedAndAFailedListPublishesNothing() {
        val outer = Outer(app)
        val model = LiveWindowViewModel(outer, app)
        val first = window("w1")
        val second = window("w2")
        val asked = requestCount("/FEED/GetFeed")
        outer.window.value = first
        outer.window.value = second

        awaitUntil { requestCount("/FEED/GetFeed") == asked + 2 && model.getCurrentWindow() != null }
        settle()
        assertSame(second, model.getCurrentWindow())
        assertNull(first.feed)

        File(data, "FEED/FEEDS_BY_NAME.json").renameTo(File(data, "FEED/FEEDS_BY_NAME.off"))
        try {
            val listed = requestCount("/FEED/FEEDS_BY_NAME")
            model.loadFeedList()
            awaitUntil { requestCount("/FEED/FEEDS_BY_NAME") == listed + 1 }
            settle()
            assertNull(model.getFeedWrapperLiveData().value)
            assertTrue(outer.changed.isEmpty())
        } finally {
            File(data, "FEED/FEEDS_BY_NAME.off").renameTo(File(data, "FEED/FEEDS_BY_NAME.json"))
        }
    }

    private fun requestCount(path: String) = backend.requests().count { it.path == path }

    /** Lets answers already on their way reach the main thread. */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
