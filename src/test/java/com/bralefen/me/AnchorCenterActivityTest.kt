package com.bralefen.me

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The anchor center opens with the signed-in anchor's avatar, name and score icon from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnchorCenterActivityTest {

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

    private val userInfo get() = File(data, "Login/GET_USER_INFO.json")

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
    }

    private fun launchFrom(from: Activity): Intent {
        AnchorCenterActivity.getMeAndLaunch()
        var started: Intent? = null
        repeat(500) {
            if (started == null) {
                shadowOf(Looper.getMainLooper()).idle()
                started = shadowOf(from).nextStartedActivity
                if (started == null) Thread.sleep(10)
            }
        }
        assertNotNull("the anchor center was not opened", started)
        return started!!
    }

    @Test
    fun theAnswerFillsThePage() {
        userInfo.apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"uid":"9","nickname":"Ann","avatar":"http://img/a.jpg","score_info":{"icon":"http://img/s.png"}}}"""
        )
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        val intent = launchFrom(from)
        assertEquals(AnchorCenterActivity::class.java.name, intent.component!!.className)

        val page = Robolectric.buildActivity(AnchorCenterActivity::class.java, intent).setup().get()
        assertEquals("http://img/a.jpg", page.viewModel.getUrl().value)
        assertEquals("Ann", page.viewModel.getNick().value)
        assertEquals("http://img/s.png", page.scoreInfo)
    }

    @Test
    fun aFailedRequestStillOpensThePageEmpty() {
        userInfo.delete()
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        val intent = launchFrom(from)
        assertEquals("", intent.getStringExtra(AnchorCenterActivity.URL_KEY))
        assertEquals("", intent.getStringExtra(AnchorCenterActivity.NICK_KEY))
        assertEquals("", intent.getStringExtra(AnchorCenterActivity.SCORE_INFO_KEY))
    }
}
