package com.bralefen.main.newtitlesign

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The new title sign dialog shows the sign's texts; outside a live room its card opens the sign's
 * page, in a live room only "next" shows and the showing is reported with the room and anchor.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewTitleSignDialogActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "TITLE_SIGN_REPORT.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private val sign = NewTitleSignData("新称号", "恭喜点亮", "守护之星", "去看看", "icon.png", "https://h5/title")

    @Before
    fun appContext() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun open(inLive: Boolean): NewTitleSignDialogActivity {
        NewTitleSignDialogActivity.start(inLive, sign)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(NewTitleSignDialogActivity::class.java, started).setup().get()
    }

    private fun NewTitleSignDialogActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun outsideALiveRoomTheCardOpensTheSignsPage() {
        val reports = backend.requests().count { it.path == "/TITLE_SIGN_REPORT" }
        val activity = open(inLive = false)

        assertEquals(listOf("新称号", "恭喜点亮", "守护之星", "去看看"),
            listOf(R.id.tv_title, R.id.tv_content, R.id.tv_sub_content, R.id.tv_bottom_content).map { activity.text(it) })
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btn_next).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_close).visibility)

        activity.findViewById<View>(R.id.jump_card).performClick()
        val page: Intent = shadowOf(activity).nextStartedActivity
        assertTrue(page.getStringExtra("URL")!!.startsWith("https://h5/title"))
        assertTrue(activity.isFinishing)
        // Nothing is reported outside a live room.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(reports, backend.requests().count { it.path == "/TITLE_SIGN_REPORT" })
    }

    @Test
    fun inALiveRoomOnlyNextShowsAndTheShowingIsReported() {
        ActivityUtils.liveId = "live7"
        ActivityUtils.authorId = "anchor7"
        val activity = open(inLive = true)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_next).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.jump_card).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_close).visibility)
        val end = System.currentTimeMillis() + 10_000
        while (backend.requests().none { it.path == "/TITLE_SIGN_REPORT" } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val report = backend.requests().last { it.path == "/TITLE_SIGN_REPORT" }
        assertEquals("POST", report.method)
        assertTrue(report.body.contains("liveid=live7") && report.body.contains("author=anchor7"))

        activity.findViewById<View>(R.id.btn_next).performClick()
        assertTrue(activity.isFinishing)
    }
}
