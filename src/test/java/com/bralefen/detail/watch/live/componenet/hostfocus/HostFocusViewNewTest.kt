package com.bralefen.detail.watch.live.componenet.hostfocus

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The host bar of the live room: the host's name and level, and the follow button's paths. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostFocusViewNewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "USER/FOLLOW.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun signIn(uid: String?) {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, uid).putString(UserUtilsLite.KEY_TOKEN, if (uid == null) null else "t1").commit()
    }

    private fun feed(level: Int = 0, verifyText: String? = null) = LiveFeed().apply {
        relateid = "7"
        author = AuchorBean().apply {
            uid = "42"
            nickname = "Ann"
            channel_level = level
            channel_verify_text = verifyText
        }
    }

    private fun hostBar(feed: LiveFeed): HostFocusViewNew {
        val view = HostFocusViewNew(activity, null)
        view.setFeed(feed)
        view.refreshFollowButton(true)
        return view
    }

    private fun awaitRequest(path: String) {
        repeat(500) {
            if (backend.requests().any { it.path == path }) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun followTapFollowsTheHostAndLaterShowsTheFansGroupIcon() {
        signIn("9")
        val view = hostBar(feed())
        assertEquals("Ann", view.findViewById<TextView>(R.id.host_name).text.toString())
        val followText = view.findViewById<View>(R.id.host_follow_text)
        assertEquals(View.VISIBLE, followText.visibility)

        followText.performClick()
        awaitRequest("/USER/FOLLOW")
        assertEquals("uid=42&liveid=7", backend.requests().last { it.path == "/USER/FOLLOW" }.body)
        assertTrue(view.isFollowed)
        // The join guide plays in the follow button's place.
        assertEquals(View.INVISIBLE, followText.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.host_guide_anim).visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.host_follow_icon).visibility)
        assertEquals(View.INVISIBLE, followText.visibility)
    }

    @Test
    fun followTapWhileSignedOutOpensLoginAndStillTellsTheListener() {
        signIn(null)
        val view = hostBar(feed())
        var followClicks = 0
        view.setClickListener(object : HostFocusViewNew.OnHostFocusClickListener {
            override fun onFollowClicked() {
                followClicks++
            }

            override fun onHostInfoClicked() {}

            override fun onActionClicked() {}
        })
        view.findViewById<View>(R.id.host_follow_text).performClick()
        assertEquals("com.bralefen.login.MobileLoginActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(1, followClicks)
        assertFalse(view.isFollowed)
    }

    @Test
    fun levelBadgeShowsOnlyForLevelOneWithAnAcceptedVerifyText() {
        signIn("9")
        val badged = hostBar(feed(level = 1, verifyText = "颜值主播"))
        assertEquals(View.VISIBLE, badged.findViewById<View>(R.id.level_badge_view).visibility)

        val gameHost = hostBar(feed(level = 1, verifyText = "游戏主播"))
        assertEquals(View.GONE, gameHost.findViewById<View>(R.id.level_badge_view).visibility)

        val levelTwo = hostBar(feed(level = 2, verifyText = "颜值主播"))
        assertEquals(View.GONE, levelTwo.findViewById<View>(R.id.level_badge_view).visibility)
    }

    @Test
    fun ownRoomKeepsTheFollowButtonHiddenAndUnfollowShowsItAgain() {
        signIn("42")
        val own = hostBar(feed())
        assertEquals(View.GONE, own.findViewById<View>(R.id.host_follow_text).visibility)

        signIn("9")
        val other = hostBar(feed().apply { author.followed = true })
        other.updateFollowState(false)
        assertFalse(other.isFollowed)
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.host_follow_text).visibility)
        assertEquals(View.GONE, other.findViewById<View>(R.id.host_follow_icon).visibility)
    }
}
