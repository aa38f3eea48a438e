package com.bralefen.push.core

import android.content.Intent
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.net.URLDecoder
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A geofence event that reaches the service is reported to the backend's event endpoint. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class JScenariosReceiverTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = TestBackend.start(Files.createTempDirectory("backend").toFile())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun fenceEventIsReportedWithItsIds() {
        val fence = Intent("com.huawei.hms.location.action.jg.geofence")
            .putExtra("fenceId", "f7").putExtra("geoId", "g3")
        Robolectric.buildService(JScenariosReceiver::class.java, fence).create().startCommand(0, 1)
        repeat(500) { if (backend.requests().none { it.path == "/FEED/Event" }) Thread.sleep(10) }
        val sent = backend.requests().single { it.path == "/FEED/Event" }
        assertEquals("POST", sent.method)
        val form = sent.body.split("&").associate { p ->
            p.substringBefore("=") to URLDecoder.decode(p.substringAfter("="), "UTF-8")
        }
        assertEquals("jpush_lahuo", form["event"])
        assertTrue(form["data"], form["data"]!!.contains("\"fenceId\":\"f7\"") && form["data"]!!.contains("\"geoId\":\"g3\""))
    }
}
