package com.bralefen.user

import android.app.Application
import android.os.Looper
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.views.EditTextWithFont
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The nickname and signature editors save through Login/UPDATE_PROFILES, answered by the start's data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityModifyNickNameTest {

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

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun savedNicknameIsKeptAndTheEditorCloses() {
        val activity = Robolectric.buildActivity(ActivityModifyNickName::class.java).setup().get()
        activity.findViewById<EditTextWithFont>(R.id.edit_signture).setText("Bob")
        activity.findViewById<android.view.View>(R.id.tv_complete).performClick()
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("Bob", UserUtilsLite.getUserNickname())
    }

    @Test
    fun savedSignatureIsKept() {
        val activity = Robolectric.buildActivity(ActivitySignture::class.java).setup().get()
        activity.findViewById<EditTextWithFont>(R.id.edit_signture).setText("Hello")
        activity.findViewById<android.view.View>(R.id.tv_complete).performClick()
        waitFor { UserUtilsLite.getSign() == "Hello" }
        assertEquals("Hello", UserUtilsLite.getSign())
        assertEquals("profiles={\"signature\":\"Hello\"}", java.net.URLDecoder.decode(backend.requests().last().body, "UTF-8"))
    }
}
