package com.bralefen.living

import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** The anchor's live: the prepare screen takes the title, the live starts on the recorder stand-in, and the end page shows the figures the server gives. */
@RunWith(RobolectricTestRunner::class)
class LivingActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = TestBackend.start(File("src/test/resources/backend"))
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun settle(path: String) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (backend.requests().any { it.path == path }) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
                return
            }
            Thread.sleep(10)
        }
    }

    @Test
    fun titleStartsTheLiveAndTheEndPageShowsItsFigures() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "10001").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), LivingActivity::class.java)
            .putExtra("CONTENTS", "My room").putExtra("SN", "sn1").putExtra("SIG", "sig1").putExtra("PLAYKEY", "pk1").putExtra("RELAYID", "r1")
        val controller = Robolectric.buildActivity(LivingActivity::class.java, intent).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val prepare = activity.prepareFragment!!
        // No title yet: only the prepare button, which does nothing.
        assertEquals(View.INVISIBLE, prepare.btnBegin.visibility)
        prepare.btnPrepare.performClick()
        assertTrue(activity.livingFragment == null)

        prepare.view!!.findViewById<EditText>(R.id.edit).setText("My room")
        assertEquals(View.VISIBLE, prepare.btnBegin.visibility)
        // The camera's surface arrives (the system hands it to the screen's listener): the live
        // starts with the title that the go-live screen passed.
        activity.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.videoRecorder)
        // The live screen takes the prepare panel's place.
        assertTrue(!prepare.isAdded)
        settle("/LIVE/START_UPLOAD")
        val start = backend.requests().first { it.path == "/LIVE/START_UPLOAD" }
        assertTrue(start.body, start.body.contains("title=My%20room"))
        assertEquals(52013, activity.livingFragment!!.roomId)

        activity.livingFragment!!.view!!.findViewById<View>(R.id.btn_close).performClick()
        settle("/LIVE/STOP_UPLOAD")
        val summary = activity.endFragment!!.view!!.findViewById<TextView>(R.id.text_summary)
        assertEquals("128人观看\n3405个赞，6个关注", summary.text.toString())
        controller.destroy()
    }
}
