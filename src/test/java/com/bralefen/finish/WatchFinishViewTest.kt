package com.bralefen.finish

import android.app.Application
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.AuchorBean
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
import android.os.Looper

/** The end-of-live screen asks the backend for the room's summary and shows its answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchFinishViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LIVE/FINISH.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"status":1,"base":{"title":"T1","defeat":"D1",
                   "list":[{"desc":"fans","value":"12"}]}}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun finishAnswerIsShown() {
        val view = WatchFinishView(ApplicationProvider.getApplicationContext())
        val author = AuchorBean().apply { uid = "a1"; nickname = "Ann" }
        view.showFinish("r1", null, author, 65_000L, "1200", false)
        assertEquals("Ann", view.nicknameView.text.toString())
        assertEquals("01:05", view.watchTimeView.text.toString())
        val deadline = System.currentTimeMillis() + 10_000
        while (view.finishBean == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("T1", view.titleView.text.toString())
        assertEquals("D1", view.defeatView.text.toString())
        assertEquals("fans 12", (view.summaryView.getChildAt(0) as TextView).text.toString())
        assertTrue(backend.requests().any { it.toString().contains("/LIVE/FINISH") && it.toString().contains("relateid=r1") })
    }
}
