package com.bralefen.views.live

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.user.UserUtilsLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The live room's host bar: the follow button, its tap and the host's own room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostFocusViewTest {

    private lateinit var view: HostFocusView

    @Before
    fun setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        view = HostFocusView(RuntimeEnvironment.getApplication())
    }

    private fun feedOf(uid: String) = LiveFeed().apply {
        relateid = "77"
        author = AuchorBean().apply { this.uid = uid; nickname = "host"; followed = false }
    }

    private val follow get() = view.requireViewById<TextView>(R.id.host_focus_follow)

    @Test
    fun followTapHidesTheButtonAndTellsTheRoom() {
        var heard = 0
        view.setOnHostFocusClickListener(object : HostFocusView.OnHostFocusClickListener {
            override fun onFocusClick() { heard++ }
            override fun onAvatarClick() {}
        })
        view.bindFeed(feedOf("5"))
        assertEquals(View.VISIBLE, follow.visibility)

        follow.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        assertEquals(1, heard)
        assertTrue(view.isFollowed)
        assertEquals(View.GONE, follow.visibility)
    }

    @Test
    fun ownRoomShowsNoFollowButton() {
        view.bindFeed(feedOf("9"))
        assertEquals(View.GONE, follow.visibility)
    }
}
