package com.bralefen.live.prepare_live

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
 * Preparing a live: the stream assignment comes from the prepare-live request, goes to the
 * publishing kit and to the caller, and is kept for the next start; a refused or incomplete answer
 * reaches the caller as all nulls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HjScheduleManagerTest {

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

    private class Answer : IPrepareLiveLitener {
        var called = false
        var kit: QHVCLiveKitAdvanced? = null
        var sn: String? = null
        var url: String? = null

        override fun onPrepared(liveKit: QHVCLiveKitAdvanced?, sn: String?, rtmpUrl: String?) {
            called = true
            kit = liveKit
            this.sn = sn
            url = rtmpUrl
        }
    }

    private fun answer(json: String) =
        File(data, "TOPIC/PREPARE_LIVE.json").apply { parentFile!!.mkdirs() }.writeText(json)

    private fun prepare(h265: Boolean): Answer {
        val answer = Answer()
        HjScheduleManager.startPrepareLive(h265, answer)
        repeat(500) {
            if (answer.called) return answer
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return answer
    }

    @Before
    fun init() = BaseApplication.init(RuntimeEnvironment.getApplication())

    @After
    fun reset() = HjScheduleManager.reset()

    @Test
    fun assignedStreamGoesToTheKitAndIsKeptForTheNextStart() {
        answer("""{"errno":0,"errmsg":"","data":{"stream":{"sn":"s1","push_url":"rtmp://push/s1","origin_deprecated":{"a":1}}}}""")
        val before = backend.requests().size

        val first = prepare(true)
        assertNotNull(first.kit)
        assertEquals("s1", first.sn)
        assertEquals("rtmp://push/s1", first.url)
        val request = backend.requests().last()
        assertEquals("/TOPIC/PREPARE_LIVE", request.path)
        assertTrue(request.query, request.query.contains("support_encode=h265"))
        assertTrue(HjScheduleManager.isReady())

        val second = prepare(false)
        assertEquals("s1", second.sn)
        assertEquals(before + 1, backend.requests().size)
    }

    @Test
    fun refusedOrIncompleteAnswerGivesNulls() {
        answer("""{"errno":500,"errmsg":"busy","data":{}}""")
        val refused = prepare(false)
        assertTrue(refused.called)
        assertNull(refused.kit)
        assertNull(refused.sn)

        answer("""{"errno":0,"errmsg":"","data":{"stream":{"sn":"s2"}}}""")
        val incomplete = prepare(false)
        assertTrue(incomplete.called)
        assertNull(incomplete.kit)
        assertNull(incomplete.url)
    }
}
