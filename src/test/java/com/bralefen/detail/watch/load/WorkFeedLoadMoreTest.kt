package com.bralefen.detail.watch.load

import android.app.Application
import android.os.Looper
import com.bralefen.home.channels.hot.WorkFeedParams
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A user's works page on from the offset that the last page returned. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkFeedLoadMoreTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED").mkdirs()
            File(data, "FEED/USER_FEEDS.json").writeText("""{"errno":0,"errmsg":"","data":{"more":true,"offset":"20","feeds":[]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun theNextPagesOffsetIsSetWhenThePageIsHandedOver() {
        val loader = WorkFeedLoadMore(WorkFeedParams(offset = "10", uid = "u1"))
        val saved = AtomicReference<String>()
        CoroutineScope(Dispatchers.Unconfined).launch {
            loader.loadMore()
            saved.set(WorkFeedLoadMore.fromBundle(loader.saveState())!!.offset)
        }
        repeat(500) {
            if (saved.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals("20", saved.get())
    }
}
