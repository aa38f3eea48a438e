package com.bralefen.detail.watch.dynamic

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A dynamic's detail page: its counts come from the detail request for the dynamic's id. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewDynamicDetailViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/DYNAMIC_DETAIL.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"praises":12,"watches":3,"replies":4,"favorited":true,"followed":false,"publishtime":"1","living":0,"music_url":"m"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun detailCountsArriveFromTheDetailRequest() {
        val model = NewDynamicDetailViewModel(ApplicationProvider.getApplicationContext(), "R1")
        val end = System.currentTimeMillis() + 10_000
        while (model.praises.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(12, model.praises.value)
        assertEquals(true, model.favorited.value)
        assertEquals("m", model.musicUrl.value)
        val query = backend.requests().first { it.path == "/FEED/DYNAMIC_DETAIL" }.query
        assertTrue(query, query.contains("relateid=R1"))
    }
}
