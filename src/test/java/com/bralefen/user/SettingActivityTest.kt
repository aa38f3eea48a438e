package com.bralefen.user

import android.os.Looper
import com.bralefen.R
import com.bralefen.account.AccountManager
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
import org.robolectric.Shadows.shadowOf

/** The settings screen (under the app's own application, whose managers its bind check uses). */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "USER/PUSH_SETTING.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun settingsToggleIsStoredAndSentWhenLeaving() {
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(R.id.toggle_trouble)!!.performClick()
        assertTrue(AccountManager(controller.get()).isTroubleToggleOn)
        controller.pause().stop()
        repeat(500) {
            if (backend.requests().none { it.path == "/USER/PUSH_SETTING" }) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals("focus=1&trouble=1", backend.requests().last { it.path == "/USER/PUSH_SETTING" }.body)
    }
}
