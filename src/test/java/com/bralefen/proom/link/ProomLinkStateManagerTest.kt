package com.bralefen.proom.link

import android.app.Application
import com.bralefen.base.BaseApplication
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean
import com.bralefen.mytask.view.LinkStateGetter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Applying for a public room's mic: the apply request's link id, then a connect marks the user linked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProomLinkStateManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Proom/b.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"linkid":"L7"}}"""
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
    fun applyGetsLinkIdThenConnectLinks() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        var applied = false
        val manager = ProomLinkStateManager().apply {
            hostUid = "h1"
            roomId = "p1"
            setStateListener(object : ProomLinkStateManager.LinkStateListener {
                override fun onLinkApplySuccess() { applied = true }
                override fun onApplyFailed() {}
                override fun onEndSuccess() {}
                override fun onEndFailed() {}
                override fun onConnectFailed() {}
                override fun onLinkConnected() {}
                override fun onPrepareFailed(errno: Int, msg: String) {}
                override fun onLinkPrepared(linkPrepareBean: LinkPrepareBean) {}
                override fun onServiceBusy() {}
            })
        }
        manager.applyLinkWithoutListener("1", false, false, "video")
        for (i in 0 until 100) {
            if (applied) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        assertTrue(applied)
        assertEquals("L7", manager.linkId)
        assertFalse(LinkStateGetter.getInstance().isLinked())
        assertTrue(manager.isApplied)
        assertTrue(backend.requests().any { it.path == "/Proom/b" && it.body.contains("apply_pos=1") })
        manager.markConnected()
        assertTrue(LinkStateGetter.getInstance().isLinked())
    }
}
