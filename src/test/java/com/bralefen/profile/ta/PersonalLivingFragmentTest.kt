package com.bralefen.profile.ta

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The personal page's live area: it asks for the author's info and prepared live info, then shows
 * the live cover while the author is live, otherwise the live-time notice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PersonalLivingFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            answer("Personal/PREPARE_INFO", """{"live_time_introduce":"每晚8点"}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }

        private fun answer(path: String, body: String) {
            File(data, "$path.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":$body}""")
        }
    }

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    private fun open(): Pair<HostActivity, PersonalLivingFragment> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = PersonalLivingFragment.newInstance("7001")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun anAuthorWhoIsNotLiveGetsTheLiveTimeNotice() {
        answer("Login/USER_INFO", """{"uid":"7001","living":0,"wall":["http://127.0.0.1/cover.jpg"]}""")
        val (activity, fragment) = open()
        fragment.requestLiveInfo()
        val notice = activity.findViewById<View>(R.id.live_info_layout)
        waitFor { notice.visibility == View.VISIBLE }

        assertEquals("直播时间：每晚8点", activity.findViewById<TextView>(R.id.live_time_text).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.living_image_view).visibility)
        assertEquals(listOf(true), activity.states)
        assertTrue(backend.requests().any { it.path == "/Login/USER_INFO" && it.query.contains("with_living=1")
            && it.body.contains("uid=7001") && it.body.contains("from=personal") })
        assertTrue(backend.requests().any { it.path == "/Personal/PREPARE_INFO" && it.query.contains("uid=7001") })
    }

    @Test
    fun anAuthorWhoIsLiveGetsTheCoverAndATapOpensTheRoom() {
        answer("Login/USER_INFO", """{"uid":"7001","living":88,"wall":["http://127.0.0.1/cover.jpg"]}""")
        val (activity, fragment) = open()
        fragment.requestLiveInfo()
        val cover = activity.findViewById<View>(R.id.living_image_view)
        waitFor { cover.visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, cover.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.live_info_layout).visibility)
        assertEquals(listOf(true), activity.states)

        activity.findViewById<View>(R.id.living_container).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("88", started.getStringExtra(ActivityJumpCenter.EXTRA_LIVE_ID))
    }

    /** The personal page around the live area. */
    class HostActivity : FragmentActivity(), PersonalLivingFragment.Listener {
        val states = mutableListOf<Boolean>()
        override fun onLiveStateChanged(isLiving: Boolean) { states += isLiving }
    }
}
