package com.bralefen.detail.view

import android.app.Application
import android.widget.Button
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.main.activedialog.bean.ProomFollowBean
import com.bralefen.main.activedialog.bean.ProomFollowGuideBean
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

/** The public room's follow guide shows the suggested user; its button follows them from the room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProomFollowDialoagTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "USER/FOLLOW.json").apply { parentFile!!.mkdirs() }.writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun followButtonFollowsSuggestedUser() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val dialog = ProomFollowDialoag(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault_Dialog)
        dialog.bindData(ProomFollowGuideBean(ProomFollowBean(null, "Mia", "sings", "u5"), null, "p9", null, "1", "guide"))
        dialog.show()
        assertEquals("Mia", dialog.findViewById<TextView>(R.id.proom_follow_nickname).text.toString())
        dialog.findViewById<Button>(R.id.proom_follow_button).performClick()
        assertFalse(dialog.isShowing)
        for (i in 0 until 100) {
            if (backend.requests().any { it.path == "/USER/FOLLOW" }) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        val request = backend.requests().last { it.path == "/USER/FOLLOW" }
        assertTrue(request.body.contains("uid=u5"))
        assertTrue(request.body.contains("liveid=p9"))
    }
}
