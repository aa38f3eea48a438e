package com.bralefen.user

import android.app.Application
import android.os.Looper
import android.widget.ListView
import com.bralefen.R
import com.bralefen.router.UserRouterWrapper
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

/** The follows screen lists the users the user follows and unfollows one on a tap. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityFocusTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Login/FOLLOWINGS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"users":[{"uid":5,"nickname":"Bo","focusedByMe":true}]}}""")
            File(data, "USER/UNFOLLOW.json").apply { parentFile!!.mkdirs() }.writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun followedUserIsUnfollowedOnATap() {
        UserRouterWrapper.getRouter().setFollowed("5", true)
        val activity = Robolectric.buildActivity(ActivityFocus::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list_focus)!!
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
        waitFor { !fan()!!.isFocusedByMe }
        assertEquals(false, fan()!!.isFocusedByMe)
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast())
        assertEquals(true, backend.requests().last().body.contains("uid=5"))
        // the unfollow's answer reached FollowCancelListener, which keeps the follow state
        assertEquals(false, UserRouterWrapper.isFollowed("5"))
    }
}
