package com.bralefen.guard.view

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.FrameLayout
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.GiftBean
import com.bralefen.bean.comment.GiftPropertyAndroid
import com.bralefen.bean.comment.GiftPropertyBean
import com.bralefen.guard.GuardManager
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * A guard's entry animation shows its sender; a tap offers the viewer the guard seat (the occupy
 * dialog), and the animation hides when the guard's life runs out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GuardAnimViewTest {

    @Test
    fun tapOffersTheGuardSeatAndLifeEndsTheAnimation() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity)
        val view = GuardAnimView(activity, null)
        activity.setContentView(view)
        view.setGuardManager(GuardManager(activity, FrameLayout(activity)).apply { setAuthorId("h1") })
        val gift = ChatGift().apply {
            mAuthorBean = AuchorBean().apply { uid = "7"; nickname = "Ann" }
            mReceiver = AuchorBean().apply { uid = "h1" }
            mGiftBean = GiftBean().apply {
                property = GiftPropertyBean().apply { property_android = GiftPropertyAndroid().apply { new_guard_life = 3 } }
                localAddTime = System.currentTimeMillis()
            }
        }

        view.show(gift, AnimationDrawable())
        assertTrue(view.isShowing)
        assertEquals("Ann", view.findViewById<android.widget.TextView>(R.id.name_view).text.toString())

        view.findViewById<View>(R.id.close_view).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.guard_occupy_loading).visibility)

        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
        assertFalse(view.isShowing)
        assertEquals(View.GONE, view.visibility)
    }
}
