package com.bralefen.p2pvideo

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.live.commnet.bean.AuthorInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestViews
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

/** The 1v1 page's call button invites the anchor at its price and opens the call-out for the invite. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class P2PInfoActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            fun answer(path: String, json: String) = File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)
            answer("p2p/AUTHOR_DETAIL", """{"errno":0,"data":{"uid":"u5","nickname":"Moon","avatar":"","price":"60"}}""")
            answer("p2p/P2P_INVITE", """{"errno":0,"data":{"inviteid":"inv9"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun callInvitesTheAnchorAndOpensTheCallOut() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), P2PInfoActivity::class.java).putExtra("uid", "u5")
        val page = Robolectric.buildActivity(P2PInfoActivity::class.java, intent).setup().get()
        waitFor { TestViews.findText(page.window.decorView, "Moon · 60钻/分钟") != null }

        page.findViewById<View>(R.id.p2p_info_call).performClick()
        var started: Intent? = null
        waitFor { started = shadowOf(page).nextStartedActivity; started != null }

        assertEquals(P2PVideoCallOutActivity::class.java.name, started!!.component!!.className)
        assertEquals("inv9", started!!.getStringExtra("inviteid"))
        assertEquals(AuthorInfo("u5", "Moon", ""), started!!.getParcelableExtra<AuthorInfo>("authorinfo"))
        val invite = backend.requests().last { it.path == "/p2p/P2P_INVITE" }
        assertTrue(invite.toString(), (invite.query + invite.body).contains("authorid=u5") && (invite.query + invite.body).contains("price=60"))
    }
}
