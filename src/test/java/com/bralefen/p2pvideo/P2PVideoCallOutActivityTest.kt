package com.bralefen.p2pvideo

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.live.commnet.bean.AuthorInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The 1v1 call-out waits for the anchor: it shows whom it calls and asks the invite's state
 * (p2p/SYNC_INVITE); a refused invite shows so and the page closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class P2PVideoCallOutActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "p2p/SYNC_INVITE.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"sign":"s1","msg":{"chat_1v1":{"status":3,"version":2}}}}"""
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
    fun refusedInviteIsShownAndThePageCloses() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), P2PVideoCallOutActivity::class.java)
            .putExtra("inviteid", "inv7")
            .putExtra("authorinfo", AuthorInfo("9001", "Anchor Nine", ""))
        val controller = Robolectric.buildActivity(P2PVideoCallOutActivity::class.java, intent).setup()
        val page = controller.get()
        assertEquals("Anchor Nine", page.findViewById<TextView>(R.id.text_host_icon).text.toString())

        val hint = page.findViewById<TextView>(R.id.tv_incoming_hit_text)
        repeat(500) {
            if (hint.text.toString() != "对方拒绝了您的1对1邀请~") {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals("对方拒绝了您的1对1邀请~", hint.text.toString())
        assertTrue(backend.requests().any { it.path == "/p2p/SYNC_INVITE" && it.query?.contains("invitedid=inv7") == true })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertTrue(page.isFinishing)
        controller.pause().stop().destroy()
    }
}
