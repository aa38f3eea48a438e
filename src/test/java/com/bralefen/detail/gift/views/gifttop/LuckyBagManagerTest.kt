package com.bralefen.detail.gift.views.gifttop

import android.app.Application
import android.os.Looper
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

/** The lucky bag's prize pool: polling asks the server and hands the ratio to the listeners. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LuckyBagManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "ACTIVITY/g.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"ratio":"42.5"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun pollingDeliversThePoolRatio() {
        val ratios = mutableListOf<Float>()
        val manager = LuckyBagManager.getInstance()
        manager.addListener { ratios.add(it) }
        manager.startPolling()
        try {
            val end = System.currentTimeMillis() + 10_000
            while (ratios.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        } finally {
            manager.stopPolling()
        }
        assertEquals(42.5f, ratios.first(), 0.001f)
    }
}
