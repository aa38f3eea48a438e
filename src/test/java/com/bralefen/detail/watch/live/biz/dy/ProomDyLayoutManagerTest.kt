package com.bralefen.detail.watch.live.biz.dy

import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.live.biz.dy.event.DyProomLayoutEvent
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.proom.bean.ProomUser
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A follow click on a party-room seat follows that user on the server, for the room's live. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProomDyLayoutManagerTest {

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

    private class RoomListener(override val activity: Activity?) : ProomDyLayoutManager.Listener {
        var loginAsked = false
        override fun onPlayMediaView(uid: String?, sn: String?, pullUrl: String?, encode: String?, usign: String?, rect: Rect, viewPos: Int, muteAudio: Boolean) {}
        override fun onAudienceClick() {}
        override fun onLoginRequired() { loginAsked = true }
        override fun onLinkControl(linkControl: LinkControlBean) {}
        override fun onMySeatClick() {}
        override fun onPlayVideo(puser: ProomUser?, rect: Rect) {}
        override fun showAuthor(auchorBean: AuchorBean) {}
        override fun onSeatEmptyClick(seat: String, asHost: Boolean, asGuest: Boolean) {}
        override fun onVideoInfoChanged(uid: String?, streamBean: FpsInfo?) {}
        override fun showAuthorCard(authorBean: AuchorBean?, pRoomPermission: PRoomPermission?) {}
        override val isGuestSeat = false
        override val isHost = false
        override val permission: PRoomPermission? = null
        override val roomId = "room1"
        override val isAudienceSeat = true
        override val liveId = "live1"
    }

    @Test
    fun followClickFollowsTheSeatUser() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "me")
            .putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        val events = MutableSharedFlow<DyProomLayoutEvent>(extraBufferCapacity = 1)
        val listener = RoomListener(activity)
        ProomDyLayoutManager(listener).handleProomDyLayoutEvent(activity, events)
        shadowOf(Looper.getMainLooper()).idle()

        events.tryEmit(DyProomLayoutEvent.FollowClickEvent("u9", null))
        repeat(500) {
            if (backend.requests().none { it.path == "/USER/FOLLOW" }) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val body = backend.requests().last { it.path == "/USER/FOLLOW" }.body
        assertEquals(true, body.contains("uid=u9") && body.contains("liveid=live1"))
        assertEquals(false, listener.loginAsked)
    }
}
