package com.bralefen.proom.link

import android.app.Application
import android.os.Looper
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The party room's low-latency watch: the room's info is asked for, and the answer decides whether it starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProomLinkManagerTest {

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

    private fun answer(json: String) {
        val file = File(data, "Proom/LOW_LATENCY_INFO.json")
        file.parentFile!!.mkdirs()
        file.writeText(json)
    }

    private fun lowLatency(manager: ProomLinkManager, results: MutableList<String>, liveId: String) {
        manager.setLowLatencyCallback(object : LowLatencyCallback {
            override fun onLowLatencyStart() {}

            override fun onLowLatencyResult(successed: Boolean, joinRoomId: String?) {
                results.add("$successed/$joinRoomId")
            }
        })
        manager.startLowLatency("join1", "room1", liveId)
        for (i in 0 until 200) {
            if (results.isNotEmpty()) break
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theRoomsLowLatencyInfoStartsItAndAMissingOneDoesNot() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        answer("""{"errno":0,"errmsg":"","data":{"channel":"c1"}}""")
        val results = mutableListOf<String>()
        lowLatency(ProomLinkManager(), results, "l1")
        assertEquals(listOf("true/join1"), results)
        assertTrue(backend.requests().any { it.path == "/Proom/LOW_LATENCY_INFO" && it.body.contains("liveid") && it.body.contains("l1") })

        answer("""{"errno":0,"errmsg":"","time":1}""")
        results.clear()
        lowLatency(ProomLinkManager(), results, "l2")
        assertEquals(listOf("false/null"), results)
    }
}
