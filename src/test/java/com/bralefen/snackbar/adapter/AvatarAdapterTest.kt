package com.bralefen.snackbar.adapter

import android.app.Activity
import android.widget.FrameLayout
import com.bralefen.bean.RoomEnterUserBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The avatars of the room entry bar: each row shows its user's avatar, and a tap on one hands its user to the bar's callback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AvatarAdapterTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = TestBackend.start(Files.createTempDirectory("backend").toFile())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun boundRow(user: RoomEnterUserBean, toPersonal: (String) -> Unit = {}): AvatarAdapter.AvatarViewHolder {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        val adapter = AvatarAdapter(toPersonal)
        adapter.updateChats(listOf(user))
        val holder = adapter.onCreateViewHolder(parent, 0)
        parent.addView(holder.itemView)
        adapter.onBindViewHolder(holder, 0)
        return holder
    }

    @Test
    fun aTapOnAnAvatarHandsItsUserToTheCallback() {
        val tapped = mutableListOf<String>()
        val holder = boundRow(RoomEnterUserBean().apply { uid = "u1"; avatar = null }) { tapped += it }

        holder.itemView.performClick()

        assertEquals(listOf("u1"), tapped)
    }

    @Test
    fun aBoundRowLoadsItsUsersAvatar() {
        boundRow(RoomEnterUserBean().apply { uid = "u2"; avatar = backend.url() + "/avatar/u2.png" })
        idleUntil { backend.requests().any { it.path == "/avatar/u2.png" } }

        assertTrue(backend.requests().toString(), backend.requests().any { it.path == "/avatar/u2.png" })
    }
}
