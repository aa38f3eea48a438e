package com.bralefen.giftnew.manager.virtual

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.giftnew.manager.GiftViewManager
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventCenter
import com.bralefen.imgift.manager.virtual.LiveVirtualImageView
import com.bralefen.manager.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The gift panel shows the virtual-image carousel above itself once placed, and only with the switch on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveVirtualImageViewLazyHolderTest {

    @After
    fun switchOff() = PreferenceManager.putBoolean("virtual_image_enabled", false)

    @Test
    fun carouselIsAddedAboveThePanelOnlyWithTheSwitchOn() {
        BaseApplication.init(ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = RelativeLayout(activity)
        val manager = GiftViewManager()
        manager.init(activity, root)
        val subject = GiftEventCenter()
        manager.setEventSubject(subject)
        fun carousel() = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<LiveVirtualImageView>()

        subject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.GIFT_PANEL_LAYOUT_PARAMS, "test", ViewGroup.LayoutParams(300, 200)))
        subject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "test", true))
        assertTrue(carousel().isEmpty())

        PreferenceManager.putBoolean("virtual_image_enabled", true)
        subject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "test", true))
        val view = carousel().single()
        assertEquals(View.VISIBLE, view.visibility)
        val rules = (view.layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(R.id.gift_panel_layout, rules[RelativeLayout.ABOVE])

        subject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.CHANGE_VIRTUAL_POS, "test", false))
        assertEquals(View.GONE, view.visibility)
        manager.release()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
