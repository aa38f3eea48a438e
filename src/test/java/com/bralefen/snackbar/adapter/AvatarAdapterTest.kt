package com.bralefen.snackbar.adapter

import android.app.Activity
import android.widget.FrameLayout
import com.bralefen.bean.RoomEnterUserBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The avatars of the room entry bar: a tap on one hands its user to the bar's callback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AvatarAdapterTest {

    @Test
    fun aTapOnAnAvatarHandsItsUserToTheCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        val tapped = mutableListOf<String>()
        val adapter = AvatarAdapter { tapped += it }
        adapter.updateChats(listOf(RoomEnterUserBean().apply { uid = "u1"; avatar = null }))
        val holder = adapter.onCreateViewHolder(parent, 0)
        parent.addView(holder.itemView)
        adapter.onBindViewHolder(holder, 0)

        holder.itemView.performClick()

        assertEquals(listOf("u1"), tapped)
    }
}
