package com.bralefen.views.live

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A clip recorded in a room: the record button starts it at a file of its own, the finished clip is
 * uploaded (UploadS3/UPLOAD) and its publish page posts it (TOPIC/PUBLISH_VIDEO with the clip's address).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveRecordViewTest {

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

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun recordsUploadsAndPublishesAClip() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        File(data, "UploadS3").mkdirs()
        File(data, "UploadS3/UPLOAD.json").writeText("""{"errno":0,"errmsg":"","data":{"url":"https://cdn.test/clip.mp4"}}""")
        File(data, "TOPIC").mkdirs()
        File(data, "TOPIC/PUBLISH_VIDEO.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val view = LiveRecordView(activity, null)
        activity.setContentView(view)
        var recordPath = ""
        view.setListener(object : LiveRecordView.RecordViewListener {
            override fun onShow() {}
            override fun onPublishShown() {}
            override fun onConfirm() {}
            override fun onRecordStart(path: String) { recordPath = path }
            override fun onRecordStop(record: Boolean, status: Int) {}
            override fun isBusy() = false
            override fun getCurrentStreamTime() = 0L
            override fun onDismiss() {}
        })
        view.setRecordArgs(view, "v1", "room", "tag", "")
        view.showRecordView(false)
        view.findViewById<View>(R.id.live_record_button).performClick()
        assertTrue(recordPath.endsWith(".mp4"))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.live_record_top_bar).visibility)

        File(recordPath).parentFile?.mkdirs()
        File(recordPath).writeBytes(ByteArray(64) { it.toByte() })
        view.onRecordResult(recordPath, File(recordPath).name, 0)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.live_record_publish_button) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.live_record_publish_button).performClick()
        waitFor { backend.requests().any { it.path == "/TOPIC/PUBLISH_VIDEO" } }
        assertTrue(backend.requests().any { it.path == "/TOPIC/PUBLISH_VIDEO" && it.body.contains("clip.mp4") })
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
