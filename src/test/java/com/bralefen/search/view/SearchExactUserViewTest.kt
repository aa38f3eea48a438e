package com.bralefen.search.view

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AnchorProomBean
import com.bralefen.bean.AuchorBean
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The exact search result card: a user to follow or a party room to collect and open. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchExactUserViewTest {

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

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Before
    fun signIn() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        UserUtilsLite.setToken("t")
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "1005").commit()
    }

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun userCardShowsTheUserAndAFollowReachesTheBackend() {
        val card = SearchExactUserView(activity, null)
        card.bindAnchor(AuchorBean().apply { uid = "5"; nickname = "Bob"; followers = 12 }, "search", "bo")

        assertEquals("Bob", card.text(R.id.name_text))
        assertEquals("ID: 5", card.text(R.id.uid_text))
        assertEquals("粉丝: 12", card.text(R.id.fans_text))
        assertEquals("关注", card.text(R.id.follow_text))

        card.findViewById<View>(R.id.follow_button).performClick()
        val follows = { backend.requests().any { it.path == "/USER/FOLLOW" && "5" in it.body + it.query } }
        // the report and the follow request go out on their own, so wait for both
        waitFor { follows() && backend.requests().any { it.path == "/SEARCH/CLICK_REPORT" } }
        assertTrue(follows())
        val report = backend.requests().last { it.path == "/SEARCH/CLICK_REPORT" }.query.split("&")
        assertTrue(report.containsAll(listOf("keyword=bo", "type=user", "position=-1", "resid=5")))

        // the follow answer arrives as an event: the button turns and the count goes up once
        card.updateFollowButton(true)
        assertEquals("已关注", card.text(R.id.follow_text))
        assertEquals("粉丝: 13", card.text(R.id.fans_text))
        assertFalse(card.findViewById<View>(R.id.follow_button).isEnabled)
    }

    @Test
    fun roomCardCollectsTheRoomAndATapOpensIt() {
        File(data, "feed/collectRoom.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"errno":0,"errmsg":"","data":{}}""")
        val card = SearchExactUserView(activity, null)
        card.bindProom(AnchorProomBean().apply { prid = "77"; prname = "夜谈"; liveid = "L9" }, "search", "夜", null, null)

        assertEquals("夜谈", card.text(R.id.name_text))
        assertEquals("房间号: 77", card.text(R.id.fans_text))
        assertEquals(View.GONE, card.findViewById<View>(R.id.uid_container).visibility)
        assertEquals("收藏", card.text(R.id.follow_text))

        card.findViewById<View>(R.id.follow_button).performClick()
        waitFor { card.text(R.id.follow_text) == "已收藏" }
        assertEquals("已收藏", card.text(R.id.follow_text))
        assertTrue(backend.requests().last { it.path == "/feed/collectRoom" }.body.split("&").contains("prid=77"))

        card.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityJumpCenter::class.java.name, opened.component!!.className)
        assertEquals("L9", opened.getStringExtra(ActivityJumpCenter.EXTRA_LIVE_ID))
    }
}
