package com.prinono.zego

import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.utils.DisplayUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The legacy room page: back while recording ends the recording and is consumed; the next back is left to the room. */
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

    /** While the gift panel is up, a layout update keeps the gift rows 110 dp higher, above the panel. */
    @Test
    fun giftRowsStayAboveTheOpenGiftPanel() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val view = PlayView(controller.get())
        val baseLine = view.findViewById<android.view.View>(R.id.o3)
        fun updateAndRead(type: GiftEvent.TYPE): Int {
            view.giftEventSubject.postEvent(GiftEvent.create(type, "test"))
            view.giftGroup.updateState(false, false, false, false)
            return (baseLine.layoutParams as RelativeLayout.LayoutParams).topMargin
        }
        val shown = updateAndRead(GiftEvent.TYPE.GIFT_VIEW_SHOWED)
        val dismissed = updateAndRead(GiftEvent.TYPE.GIFT_VIEW_DISMISSED)
        assertEquals(DisplayUtils.dpToPx(110f), dismissed - shown)
        controller.pause().stop().destroy()
    }
}
