package com.bralefen.user

import android.app.Application
import android.os.Looper
import android.widget.ListView
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The fans screen lists the user's fans and follows one back on a tap. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityFansTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "USER/FANS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"users":[{"uid":5,"nickname":"Bo","focusedByMe":false}]}}""")
            File(data, "USER/FOLLOW.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun fanIsFollowedBackOnATap() {
        val activity = Robolectric.buildActivity(ActivityFans::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list_fans)!!
        fun fan() = (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? FocusItem)?.user }.firstOrNull()
        fun waitFor(done: () -> Boolean) = repeat(500) {
            if (!done()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        waitFor { fan() != null }
        assertEquals("Bo", fan()!!.nickname)
        val index = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? FocusItem)?.user != null }
        val row = list.adapter.getView(index, null, list)
        row.findViewById<android.view.View>(R.id.user_follow)!!.performClick()
        waitFor { fan()!!.isFocusedByMe }
        assertEquals(true, fan()!!.isFocusedByMe)
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())
        assertEquals(true, backend.requests().last().body.contains("uid=5"))
    }
}
