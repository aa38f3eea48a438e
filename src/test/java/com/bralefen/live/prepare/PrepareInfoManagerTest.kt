package com.bralefen.live.prepare

import android.app.Application
import com.bralefen.live.prepare.bean.PrepareLiveInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The room's introduce card is asked from Personal/PREPARE_INFO; a release drops late answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrepareInfoManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Personal/PREPARE_INFO.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"live_introduce":"sings at nine","tag_level":"7"}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) {
            if (done()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    @Test
    fun liveCardComesFromPrepareInfo() {
        var info: PrepareLiveInfo? = null
        PrepareInfoManager.getPrepareInfo("a9", "live_card") { info = it }
        waitFor { info != null }
        assertEquals("sings at nine", info!!.liveIntroduce)
        assertEquals("7", info!!.level)
        val request = backend.requests().last { it.path == "/Personal/PREPARE_INFO" }
        assertTrue(request.query.contains("uid=a9"))
        assertTrue(request.query.contains("type=live_card"))
    }

    @Test
    fun answerAfterReleaseIsDropped() {
        var info: PrepareLiveInfo? = null
        val before = backend.requests().size
        PrepareInfoManager.getPrepareInfo("a9", "live_card") { info = it }
        PrepareInfoManager.release()
        waitFor { backend.requests().size > before }
        for (i in 0 until 10) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertNull(info)
    }
}
