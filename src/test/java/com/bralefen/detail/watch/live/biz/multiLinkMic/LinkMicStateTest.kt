package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.live.prepare_live.HjScheduleManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A link's stop message (254) that names the stream after the link leaves it as the next live's
 * stream assignment; one without it leaves no refresh pending.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkMicStateTest {

    @After
    fun reset() = HjScheduleManager.reset()

    private fun stop(extends: JSONObject) {
        val model = MultiLinkMicModel(ApplicationProvider.getApplicationContext(), null)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        model.dispatchLinkMicState(254, JSONObject().put("extends", extends), activity)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun streamAfterLinkBecomesTheNextAssignment() {
        stop(JSONObject().put("link_room_id", "r1").put("seq", 3)
            .put("stream_after_link", JSONObject().put("sn", "s9").put("push_url", "rtmp://push/s9")))
        assertTrue(HjScheduleManager.pendingRefresh)
        assertEquals("s9", HjScheduleManager.sn)
        assertEquals("rtmp://push/s9", HjScheduleManager.pushUrl)

        stop(JSONObject().put("link_room_id", "r1").put("seq", 4))
        assertFalse(HjScheduleManager.pendingRefresh)
    }
}
