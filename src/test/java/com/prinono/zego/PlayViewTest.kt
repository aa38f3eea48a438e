package com.prinono.zego

import androidx.fragment.app.FragmentActivity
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
}
