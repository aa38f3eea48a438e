package com.bralefen.newimchat.share

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.im.R
import com.bralefen.imchat.ImTestStore
import com.bralefen.share.ShareInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The share menu's contacts target: the friends of USER/FRIENDS are listed, a tap on one opens
 * the card's send dialog and sending it ends the page; a friend who does not follow back can't
 * be picked, and a search that finds nobody says so.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareLoadingActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            fun user(uid: String, name: String, friend: Boolean) = """{"uid":"$uid","nickname":"$name","avatar":"",
                "verified":false,"verifiedinfo":{"type":0,"status":0,"error":"","official":false,"credentials":"",
                "realname":""},"exp":0,"level":1,"is_friend":$friend}"""
            File(data, "USER/FRIENDS.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":0,"more":false,"users":[${user("11", "小红", true)},${user("12", "阿明", false)}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    /**
     * The contacts come in on the default bus's main-thread poster. An earlier test whose post from
     * another thread was dropped with the looper's queue leaves that poster marked busy, and no such
     * event arrives again: each page opens on a new default bus.
     */
    private fun freshEventBus() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun openPage(): ShareLoadingActivity {
        freshEventBus()
        val app = RuntimeEnvironment.getApplication()
        ImTestStore.freshDatabase(app)
        BaseApplication.init(app)
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        val share = ShareInfo().apply { title = "小明的直播" }
        val card = ShareInfo().apply { title = "来看小明的直播"; url = "r1link" }
        val intent = Intent(app, ShareLoadingActivity::class.java)
            .putExtra("share_info", share).putExtra("friends_share_info", card)
        controller = Robolectric.buildActivity(ShareLoadingActivity::class.java, intent).setup()
        return controller!!.get()
    }

    private var controller: ActivityController<ShareLoadingActivity>? = null

    /** The page's panel stays on the app's event bus until it pauses. */
    @After
    fun closePage() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun rowOf(activity: ShareLoadingActivity, name: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.share_contact_list)
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            for (c in 0 until list.childCount) {
                val row = list.getChildAt(c)
                if (row.findViewById<TextView>(R.id.share_contact_item_name).text.toString() == name) {
                    return row.findViewById(R.id.share_contact_item_row)
                }
            }
            Thread.sleep(10)
        }
        throw AssertionError("no row $name")
    }

    @Test
    fun aTappedFriendGetsTheCardAndThePageCloses() {
        val activity = openPage()
        rowOf(activity, "小红").performClick()

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("小红", dialog.findViewById<TextView>(R.id.share_send_card_targets).text.toString())
        assertEquals("来看小明的直播", dialog.findViewById<TextView>(R.id.share_send_card_title).text.toString())
        dialog.findViewById<View>(R.id.share_send_card_send).performClick()
        assertTrue(activity.isFinishing)
        // The card's text (title and link) goes out as the chat message to the friend.
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (backend.requests().any { it.body.contains("r1link") }) break
            Thread.sleep(10)
        }
        assertTrue(backend.requests().any { it.body.contains("r1link") })
    }

    @Test
    fun aFriendWhoDoesNotFollowBackAndAnEmptySearchShowTheirMessages() {
        val activity = openPage()
        rowOf(activity, "阿明").performClick()
        assertEquals("他/她还未关注你，无法分享", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        activity.findViewById<EditText>(R.id.share_contact_search).setText("无此人")
        val noResult = activity.findViewById<View>(R.id.share_contact_no_result)
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (noResult.visibility == View.VISIBLE) break
            Thread.sleep(10)
        }
        assertEquals(View.VISIBLE, noResult.visibility)
    }
}
