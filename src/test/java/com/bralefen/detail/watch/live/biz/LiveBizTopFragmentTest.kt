package com.bralefen.detail.watch.live.biz

import android.app.Application
import android.graphics.Rect
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.bean.chat.ChatUpdateHeat
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.proom.bean.ProomUser
import com.bralefen.standin.BackendStandIn
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The live room's top bar: the audience row shows the room's audience as the audience request
 * answers it, chat messages of the room move the heat and the row, and in a party room the
 * room's badge collects the room through the backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveBizTopFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LIVE/AUDIENCES.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"version":5,"maixuWaittime":30,
                   "audiences":[{"userid":"a1","nickname":"Ann"},{"uid":"a2","nickname":"Bo"}],
                   "knight_group_bus":{"display":false}}}"""
            )
            File(data, "feed/collectRoom.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{}}""")
            if (System.getProperty(BackendStandIn.PROPERTY) == null) {
                ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
            }
            backend = BackendStandIn(data, null)
            backend.start(URI.create(HttpConstant.BACKEND).port)
            HttpClientNative.getInstance().client.connectionPool.evictAll()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            HttpClientNative.getInstance().client.connectionPool.evictAll()
        }
    }

    private fun open(proom: Boolean): Pair<HostActivity, LiveBizTopFragment> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.proom = proom
        val fragment = LiveBizTopFragment.newInstance(LiveWatch("r1", "sn", null, null, "ch", "u", "42", firstSource = null))
        fragment.setProfileGroupListener(activity)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return activity to fragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("condition not met in time", condition())
    }

    private fun HostActivity.rowCount() = findViewById<RecyclerView>(R.id.qa0).adapter!!.itemCount

    @Test
    fun theAudienceRowShowsTheAnsweredAudienceAndFollowsTheRoomsMessages() {
        val (activity, fragment) = open(proom = false)
        // Two fixed rows (emperor dragon, knight) and the two answered users.
        waitFor { activity.rowCount() == 4 }
        assertTrue(backend.requests().any { it.path == "/LIVE/AUDIENCES" })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.Yl).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.UL).visibility)

        fragment.onChatMessage(ChatUpdateHeat().apply { type = 290; current_heat = 120; highest_heat = 300 })
        assertEquals(listOf(120L to 300L), activity.heats)

        val joined = ChatJoinQuit().apply { mAuthorBean = AuchorBean().apply { uid = "a3"; nickname = "Cy" } }
        fragment.onUserJoin(joined)
        waitFor { activity.rowCount() == 5 }
        fragment.onUserJoin(joined)
        fragment.onUserQuit(ChatJoinQuit().apply { mAuthorBean = AuchorBean().apply { uid = "a1" } })
        waitFor { activity.rowCount() == 4 }
    }

    @Test
    fun thePartyRoomBadgeCollectsTheRoom() {
        UserUtilsLite.setToken("t")
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "9").commit()
        val (activity, _) = open(proom = true)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.Yl).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.UL).visibility)
        val collect = activity.findViewById<View>(R.id.wL)
        assertEquals(View.VISIBLE, collect.visibility)

        collect.performClick()
        waitFor { collect.visibility == View.GONE }
        val request = backend.requests().last { it.path == "/feed/collectRoom" }
        assertTrue(request.body, request.body.contains("prid=p7"))
    }

    /** The room around the top bar. */
    class HostActivity : FragmentActivity(), LiveBizTopFragment.Listener, LiveBizTopFragment.WatchProfileGroupListener,
        LiveFeedContainer {
        var proom = false
        val heats = mutableListOf<Pair<Long, Long>>()
        private val feed = LiveFeed().apply {
            relateid = "r1"
            author = AuchorBean().apply { uid = "42"; nickname = "Ann" }
        }

        override fun getLiveFeed(): LiveFeed = feed
        override fun reloadFeed() {}
        override fun getUid(): String? = "9"
        override fun isProom() = proom
        override fun isTaiDisabled() = false
        override fun isHostFocusDisabled() = false
        override fun isMutedByListener() = false
        override fun getProomUsers(): List<ProomUser>? = emptyList()
        override fun getProomStationFlow(): StateFlow<Boolean> = MutableStateFlow(false)
        override fun getProomNamingFlow(): StateFlow<ProomNaming?>? = null
        override fun getUserListFlow(): StateFlow<H5UiControl> = MutableStateFlow(H5UiControl())
        override fun getUserCountFlow(): StateFlow<H5UiControl> = MutableStateFlow(H5UiControl())
        override fun getAuchorUid(): String? = "42"
        override fun getRoomId(): String? = "p7"
        override fun onNotLoggedIn() {}
        override fun onFansGroupShown() {}
        override fun onAuchorTapped(auchorUid: String?) {}
        override fun openProfile(uid: String?, displayuid: String?, username: String?, livingJumpId: String?,
                                 mUserBean: AuchorBean?, showTag: Boolean) {}
        override fun onUserListLayoutChanged(rect: Rect) {}
        override fun onPopularityLayoutChanged(rect: Rect) {}
        override fun getParentView(): View? = null
        override fun sendUserList(userList: List<AuchorBean>) {}

        override fun openUserProfile(uid: String, displayuid: String, username: String, mUserBean: AuchorBean?,
                                     livingJumpId: String, isHost: Boolean, locations: String) {}
        override fun openAudienceProfile(uid: String, displayuid: String, username: String, mUserBean: AuchorBean?,
                                         livingJumpId: String) {}
        override fun onHostFocusClick(auchor: AuchorBean?, pRoomPermission: PRoomPermission?) {}
        override fun onFollowClick(uid: String) {}
        override fun onPopularityPressed(maiXuListCap: Int, isProomMode: Boolean, currentHeat: Long, highHeat: Long) {}
        override fun onHeatUpdated(currentHeat: Long, highHeat: Long) { heats += currentHeat to highHeat }
    }
}
