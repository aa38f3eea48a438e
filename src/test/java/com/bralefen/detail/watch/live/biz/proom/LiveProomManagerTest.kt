package com.bralefen.detail.watch.live.biz.proom

import android.app.Application
import android.os.Looper
import android.os.Parcel
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.proom.bean.ProomUpvote
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The party-room manager of the live room: the room's users, their seats and the link list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveProomManagerTest {

    private class RoomListener(private val followed: Map<String, Boolean>) : LiveProomManager.Listener {
        val calls = mutableListOf<String>()
        override fun onProomUsersSynced(proomUsers: List<ProomUser>) { calls.add("synced ${proomUsers.size}") }
        override fun onProomUsersPulled(proomUsers: List<ProomUser>) { calls.add("pulled ${proomUsers.size}") }
        override fun onProomUsersLoaded(proomUsers: ProomUsers?) { calls.add("loaded ${proomUsers?.users?.size}") }
        override fun isUserFollowed(uid: String?): Boolean? = followed[uid]
        override fun onUpvoteReceived(upvote: ProomUpvote) {}
        override fun isLiveRunning() = true
        override fun isProomEnabled() = false
    }

    private fun user(uid: String, seat: String) = ProomUser().apply {
        setUser(AuchorBean().also { it.uid = uid })
        this.seat = seat
    }

    private fun users(vararg list: ProomUser): ProomUsers {
        val parcel = Parcel.obtain()
        parcel.writeTypedList(list.toList())
        parcel.setDataPosition(0)
        return ProomUsers.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Before
    fun signIn() {
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "me").commit()
    }

    @Test
    fun loadedUsersTakeTheirSeatsAndReachTheListenerInOrder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val listener = RoomListener(mapOf("u1" to false))
        val manager = LiveProomManager(listener)
        val flow = MutableStateFlow<ProomUsers?>(users(user("me", "1"), user("u1", "2"), user("u2", "3")))
        manager.observeProomUsers(activity, flow)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("pulled 3", "synced 3", "loaded 3"), listener.calls)
        assertEquals("2", manager.getSeatOfUser("u1"))
        assertTrue(manager.isSelfOnLink())

        // The signed-in user is left out; a user whose follow state is unknown counts as followed.
        val linked = manager.getLinkedUsersWithFollow()
        assertEquals(listOf("u1", "u2"), linked.map { it.user.uid })
        assertEquals(listOf(false, true), linked.map { it.user.followed })

        // An empty room clears the users and their seats.
        flow.value = null
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("loaded null", listener.calls.last())
        assertNull(manager.getSeatOfUser("u1"))
        assertFalse(manager.isUserOnLink("u1"))
    }

    @Test
    fun aSeatIsLockedOnlyByTheCloudGameValueOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = LiveProomManager(RoomListener(emptyMap()))
        manager.observeProomUsers(activity, MutableStateFlow(users(user("u1", "2"), user("u2", "3"))))
        shadowOf(Looper.getMainLooper()).idle()
        manager.putSeatInfo("2", 1, false, true, "1", false)
        manager.putSeatInfo("3", 1, false, false, "0", false)

        assertTrue(manager.isUserSeatLocked("u1"))
        assertFalse(manager.isUserSeatLocked("u2"))
        assertFalse(manager.isUserSeatLocked("nobody"))
        assertEquals(true, manager.getSeatBigger("2"))
    }
}
