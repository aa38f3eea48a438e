package com.bralefen.bar.widget.profile

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bralefen.bar.R
import com.bralefen.base.BaseApplication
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

/** A bar user's card: loaded for the invitation and user, it shows the unlocked name, city and id and the avatar page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarProfileDialogTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Bar/USER_INFO.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"user":{"uid":"u9","gender":"F","feed":[{"type":3,"image":"https://img.example/1.jpg","width":720,"height":1280}],
                   "lock_info":{"unlock_card":true,"unlock_nickname":"一个很长很长很长的昵称呀","unlock_city":"杭州","followed":false}}}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun theCardShowsTheUnlockedProfile() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = BarProfileDialog()
        dialog.showWithIds(host.supportFragmentManager, "inv1", "s1")

        var tries = 0
        val name = { dialog.view?.findViewById<TextView>(R.id.bar_profile_name) }
        while (name()?.visibility != View.VISIBLE && tries++ < 300) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val request = backend.requests().first { it.path == "/Bar/USER_INFO" }
        assertTrue(request.query, request.query.contains("invitedid=inv1") && request.query.contains("suid=s1"))
        val view = dialog.view!!
        assertEquals("一个很长很长很长的昵...", name()!!.text.toString())
        assertEquals("杭州", view.findViewById<TextView>(R.id.bar_profile_location).text.toString())
        assertEquals("ID：u9", view.findViewById<TextView>(R.id.bar_profile_id).text.toString())
        assertEquals("关注", view.findViewById<TextView>(R.id.bar_profile_focus_tv).text.toString())
        assertEquals(2, view.findViewById<com.bralefen.main.explore.activity.BannerIndicator>(R.id.bar_profile_indicator).count)
    }
}
