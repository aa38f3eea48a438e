package com.prinono.zego

import android.os.Looper
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.live.layout.LiveLayoutDatas
import com.bralefen.live.layout.LiveLayoutManager
import com.bralefen.live.layout.LiveLayoutView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The legacy room page: its back press while recording, and the whole page inflated as its host inflates it. */
@RunWith(RobolectricTestRunner::class)
class PlayViewTest {

    @Test
    fun backWhileRecordingStopsRecordingFirst() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val view = PlayView(controller.get())
        view.recorderGroup.startRecord()
        assertTrue(view.consumeBackPress(false))
        assertFalse(view.recorderGroup.isRecording)
        assertFalse(view.consumeBackPress(false))
        controller.pause().stop().destroy()
    }

    @Test
    fun inflatedPageRaisesGiftRowsWhileGiftPanelShows() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val view = PlayView(controller.get())
        controller.get().setContentView(view)
        val datas = LiveLayoutDatas()
        datas.liveView = LiveLayoutView(view, null)
        view.setLiveLayoutManager(LiveLayoutManager(datas))
        var inflated = false
        view.inflateAsync { inflated = true }
        val deadline = System.currentTimeMillis() + 20000
        while (!inflated && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(inflated)
        val baseLine = view.findViewById<android.view.View>(com.bralefen.R.id.o3)
        view.giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_START_HIDE, "test"))
        val restTop = (baseLine.layoutParams as RelativeLayout.LayoutParams).topMargin
        view.giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_SHOWED, "test"))
        assertTrue((baseLine.layoutParams as RelativeLayout.LayoutParams).topMargin < restTop)
        view.giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.GIFT_VIEW_START_HIDE, "test"))
        assertTrue((baseLine.layoutParams as RelativeLayout.LayoutParams).topMargin == restTop)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
