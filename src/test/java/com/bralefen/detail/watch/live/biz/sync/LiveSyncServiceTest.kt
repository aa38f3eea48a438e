package com.bralefen.detail.watch.live.biz.sync

import android.app.Application
import com.bralefen.manager.RequestIdPool
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.prinono.zego.SyncKey
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A room's sync poll goes to the sync endpoint with the room's act id and parses the values. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveSyncServiceTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Sync/URL.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"time":1700,"data":{"liveinfo":{"id":"r1","v":4,"exists":true,
                   "callfreq":3,"data":{"title":"t"}},"bad":5}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun pollCarriesActIdAndParsesValues() = runBlocking {
        RequestIdPool.getInstance().putRoomActId("r1", "act9")
        val values = withTimeout(10_000) {
            fetchSyncValues(setOf(SyncKey("liveinfo", "r1", 3, true)), "r1", 12)
        }
        val value = values.single()
        assertEquals("liveinfo", value.key)
        assertEquals(4L, value.syncKey.v)
        assertEquals(3L, value.callfreq)
        assertEquals("t", value.data.optString("title"))
        val sent = backend.requests().last { it.path == "/Sync/URL" }
        assertTrue(sent.query, sent.query.contains("room_act_id=act9"))
        assertTrue(sent.query, sent.query.contains("duration=12"))
        assertTrue(sent.body, sent.body.contains("\"liveinfo\""))
    }
}
