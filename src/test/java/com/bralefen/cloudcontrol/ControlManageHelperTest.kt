package com.bralefen.cloudcontrol

import android.app.Application
import com.bralefen.imchat.utils.ImChatUitl
import com.bralefen.manager.PreferenceManagerLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A cloud-control value reaches the setting its key's processor keeps. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ControlManageHelperTest {

    @Test
    fun hardwareConfigKeepsPositiveBitratesAndDisplayFlagsFromZero() {
        val processor = ControlManageHelper.processors["hardware_config"]!!
        processor.apply(processor.resolve("hardware_config",
            """{"facescale":3,"livelowbit":0,"livelargebit":900,"showviewtype":0,"showpnggift":-1}"""))
        assertEquals(3, PreferenceManagerLite.getIntPref("hard_face_scale", -9))
        assertEquals(-9, PreferenceManagerLite.getIntPref("hard_live_low_bit", -9))
        assertEquals(900, PreferenceManagerLite.getIntPref("hard_live_large_bit", -9))
        assertEquals(0, PreferenceManagerLite.getIntPref("hard_live_show_view_type", -9))
        assertEquals(-9, PreferenceManagerLite.getIntPref("hard_live_show_png_gift", -9))
    }

    @Test
    fun imMessengerSwitchTurnsTheRoomsPrivateChatOnAndOff() {
        val key = if (ControlManageHelper.processors.containsKey("IM_messenger_switch")) "IM_messenger_switch" else "IM_messenger_switch_all"
        val processor = ControlManageHelper.processors[key]!!
        processor.apply(processor.resolve(key, "1"))
        assertTrue(ImChatUitl.isEnabled(null))
        processor.apply(processor.resolve(key, "0"))
        assertFalse(ImChatUitl.isEnabled(null))
    }
}
