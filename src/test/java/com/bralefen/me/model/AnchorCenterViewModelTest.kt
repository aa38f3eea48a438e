package com.bralefen.me.model

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.network.CoreNetworkStarter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The anchor center loads its reports at start and another day's report when that day is picked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnchorCenterViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            write(data, "DataCenter/AuthorData/getAuthorLiveDaily.json",
                """{"errno":0,"errmsg":"","data":{"amount":9,"validDay":"2026-12-01"}}""")
            write(data, "DataCenter/AuthorData/getAuthorLiveMonth.json",
                """{"errno":0,"errmsg":"","data":{"nowYearMonth":"2026-12","nowMonthLiveData":[]}}""")
            backend = TestBackend.start(data)
            CoreNetworkStarter.init()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }

        private fun write(dir: File, path: String, text: String) {
            File(dir, path).apply { parentFile!!.mkdirs() }.writeText(text)
        }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun loadsReportsAtStartAndAnotherDayWhenPicked() {
        val model = AnchorCenterViewModel(ApplicationProvider.getApplicationContext())
        waitFor { model.getAuthorLiveMonthly().value != null && model.getAuthorLiveDaily().value != null }
        assertEquals("2026-12", model.getAuthorLiveMonthly().value!!.nowYearMonth)
        assertEquals(9, model.getAuthorLiveDaily().value!!.amount)

        val daily = { backend.requests().filter { it.path == "/DataCenter/AuthorData/getAuthorLiveDaily" } }
        model.setSelectedDate("2026-11-30")
        waitFor { daily().size == 2 }
        assertEquals("dayId=2026-11-30", daily().last().query)
    }
}
