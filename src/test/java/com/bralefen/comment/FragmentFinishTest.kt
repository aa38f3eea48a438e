package com.bralefen.comment

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.stuPlayInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import java.time.Duration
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
 * The old room's end page: it shows the broadcast's counts, and a signed-in viewer's tap on
 * follow sends USER/FOLLOW for the host, after which the followed mark takes the button's place.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragmentFinishTest {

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
    fun aSignedInViewerFollowsTheHostFromTheEndPage() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = FragmentFinish.newInstance()
        page.setPlayInfo(stuPlayInfo().apply { uid = "42"; followState = 0 })
        page.showResult(120, 8, 0)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        assertEquals("120", activity.findViewById<TextView>(R.id.tv_viewers).text.toString())

        activity.findViewById<View>(R.id.layout_focus).performClick()
        val followed = activity.findViewById<View>(R.id.layout_focused)
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (followed.visibility == View.VISIBLE) break
            Thread.sleep(10)
        }
        assertEquals(View.VISIBLE, followed.visibility)
        assertTrue(backend.requests().last { it.path == "/USER/FOLLOW" }.body.contains("uid=42"))
    }
}
