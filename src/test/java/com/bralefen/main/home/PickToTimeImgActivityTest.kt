package com.bralefen.main.home

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.Calendar
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The live notice: the wheels give the start, and the submit sends it with the title and closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PickToTimeImgActivityTest {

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

    @Test
    fun theWheelsGiveTomorrowAtTheSlot() {
        val now = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 31, 23, 47, 12) }
        val start = Calendar.getInstance().apply { timeInMillis = SubmitClickListener.startTime(now, 1, 0, 1) }
        assertEquals(listOf(2027, Calendar.JANUARY, 1, 0, 10, 0),
            listOf(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND)))
    }

    @Test
    fun submitSendsTheNoticeAndCloses() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        File(data, "LIVE").mkdirs()
        File(data, "LIVE/PICK_TIME_SUBMIT.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), PickToTimeImgActivity::class.java)
            .putExtra("CONTENTS", "今晚唱歌")
        val activity = Robolectric.buildActivity(PickToTimeImgActivity::class.java, intent).setup().get()
        activity.findViewById<android.view.View>(R.id.top_bar_right_btn).performClick()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) break
            Thread.sleep(25)
        }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val body = java.net.URLDecoder.decode(backend.requests().last { it.path == "/LIVE/PICK_TIME_SUBMIT" }.body, "UTF-8")
        assertTrue(body.contains("title=今晚唱歌"))
    }
}
