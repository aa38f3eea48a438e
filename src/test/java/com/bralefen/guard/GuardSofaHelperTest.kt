package com.bralefen.guard

import android.app.Activity
import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.GiftBean
import com.bralefen.bean.comment.GiftPropertyAndroid
import com.bralefen.bean.comment.GiftPropertyBean
import com.bralefen.views.GoldBorderRoundedView
import com.facebook.drawee.backends.pipeline.Fresco
import com.bralefen.views.recyclerview.UserListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The guard sofa shows who holds it: the guard gift's sender on the seat, with the level's side icon. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuardSofaHelperTest {

    @Test
    fun guardGiftSeatsItsSenderOnTheSofa() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity)
        val manager = GuardManager(activity, FrameLayout(activity))
        val sofaView = LayoutInflater.from(activity).inflate(R.layout.guard_sofa, null)
        val avatarView = GoldBorderRoundedView(activity)
        manager.sofaHelper.initSofa(sofaView, avatarView, UserListAdapter(activity))
        var told: AuchorBean? = null
        manager.guardChangeListener = GuardManager.GuardChangeListener { _, guard, _, _, _ -> told = guard }

        val guard = AuchorBean().apply { uid = "guard-1"; avatar = "https://img.example/guard.png" }
        manager.guardGift = ChatGift().apply {
            mAuthorBean = guard
            mGiftBean = GiftBean().apply {
                property = GiftPropertyBean().apply { property_android = GiftPropertyAndroid().apply { new_guard_level = 2 } }
            }
        }
        manager.sofaHelper.refreshSofa(false, false)

        assertEquals(View.VISIBLE, avatarView.visibility)
        assertEquals(View.VISIBLE, sofaView.findViewById<View>(R.id.an1).visibility)
        assertSame(guard, told)
        assertSame(guard, manager.sofaHelper.currentGuard)
    }
}
