package com.qihoo.videocloud

import android.app.Application
import android.os.Looper
import com.bralefen.standin.BackendStandIn
import com.qihoo.livecloud.sdk.QHVCSdk
import com.qihoo.livecloud.sdk.QHVCSdkConfig
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The player's own rules before any picture: a live stream is placed by the scheduler and a
 * refusal reaches the error listener; an unauthorized app may not start playing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QHVCPlayerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data: File = Files.createTempDirectory("backend").toFile()
            if (System.getProperty(BackendStandIn.PROPERTY) == null) {
                ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
            }
            backend = BackendStandIn(data, null)
            // The scheduler asks the address in the property at each request.
            backend.start(URI.create(System.getProperty(BackendStandIn.PROPERTY)).port)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val errors = mutableListOf<Pair<Int, Int>>()

    private fun player() = QHVCPlayer(RuntimeEnvironment.getApplication()).apply {
        setOnErrorListener { _, what, extra -> errors.add(what to extra); true }
    }

    @Before
    fun initSdk() {
        // What the app's SDK helper does before a player is made (the helper is not in the build).
        QHVCSdk.getInstance().init(QHVCSdkConfig.Builder(RuntimeEnvironment.getApplication()).setAppId("YOUR_APP_ID").build())
    }

    @Test
    fun liveStreamTheSchedulerCannotPlaceReportsAnError() {
        val player = player()
        assertEquals(0, player.setDataSource(0, "sn-unplaced", "ch1"))
        player.prepareAsync()
        repeat(500) {
            if (errors.isNotEmpty()) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(listOf(1001 to 10002), errors)
        assertTrue(backend.requests().any { it.path == "/LiveCloud/schedule" && it.query.contains("stream=") })
    }

    @Test
    fun startIsRefusedWhileTheAppIsNotAuthorized() {
        val player = player()
        player.setDataSource(0, "sn1", "ch1")

        assertEquals(1011, player.start())
        assertEquals(listOf(1011 to 0), errors)
    }
}
