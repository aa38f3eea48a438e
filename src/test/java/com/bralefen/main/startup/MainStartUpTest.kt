package com.bralefen.main.startup

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start-up actions: each one opens its page after its delay; a center page may be replaced. */
@RunWith(RobolectricTestRunner::class)
class MainStartUpTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "HOME/STARTUP_ACTIONS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"actionList":[""" +
                    """{"actionId":"a1","delay":500,"schema":"https://m.example/goto/center_inner?url=sign"}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun anActionOpensItsPageAfterItsDelayAsAReplaceableCenterPage() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        MainStartUp.instance.requestActions()
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (MainStartUp.instance.isRunning) break
            Thread.sleep(10)
        }
        assertEquals(null, shadowOf(app).peekNextStartedActivity())

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))

        val page = shadowOf(app).nextStartedActivity
        assertEquals("com.bralefen.dispatch.ActivityH5Inner", page.component!!.className)
        assertEquals("https://m.example/goto/center_inner?canreplace=1&url=sign", page.getStringExtra("URL"))
        assertFalse(MainStartUp.instance.isRunning)
    }
}
