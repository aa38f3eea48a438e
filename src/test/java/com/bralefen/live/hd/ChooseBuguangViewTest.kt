package com.bralefen.live.hd

import android.app.Application
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bralefen.baseui.R
import com.bralefen.live.landsidebar.LiveChooseBuguangSidebar
import com.bralefen.manager.PreferenceManagerLite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The fill-light control of the host's beauty panel: its switch, its slider and what it reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChooseBuguangViewTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private class Heard : ChooseBuguangView.BuguangListener {
        val values = mutableListOf<Float>()
        val switches = mutableListOf<Boolean>()
        override fun onValueChanged(curr: Float) {
            values.add(curr)
        }

        override fun onSwitchChanged(on: Boolean) {
            switches.add(on)
        }
    }

    @After
    fun clearPrefs() {
        PreferenceManagerLite.removePref("buguang_open")
        PreferenceManagerLite.removePref("buguang_value")
    }

    private fun events(id: String) = ShadowLog.getLogsForTag("QHStatAgent").map { it.msg }.filter { it.startsWith("event $id ") }

    @Test
    fun switchTurnsTheFillLightOnAndOffAndDimsTheSliderWhileOff() {
        val view = ChooseBuguangView(activity)
        val heard = Heard()
        view.setListener(heard)
        val toggle = view.findViewById<ImageView>(R.id.face_powder_eye_switch)
        val bar = view.findViewById<BeautyProgressBar>(R.id.face_powder_seek_bar)
        assertFalse(toggle.isSelected)
        assertEquals(0.2f, bar.alpha, 0f)

        toggle.performClick()
        assertTrue(toggle.isSelected)
        assertEquals(1.0f, bar.alpha, 0f)
        toggle.performClick()
        assertFalse(toggle.isSelected)
        assertEquals(0.2f, bar.alpha, 0f)
        assertEquals(listOf(true, false), heard.switches)
        val switchEvents = events("Advancedfilllight_liveroom")
        assertTrue(switchEvents[0].contains("name=开"))
        assertTrue(switchEvents[1].contains("name=关"))
    }

    @Test
    fun storedStateOpensTheControlAndTheLastSliderValueIsReportedInPercent() {
        PreferenceManagerLite.putBooleanPref("buguang_open", true)
        PreferenceManagerLite.putFloatPref("buguang_value", 0.4f)
        val view = ChooseBuguangView(activity)
        val heard = Heard()
        view.setListener(heard)
        val bar = view.findViewById<BeautyProgressBar>(R.id.face_powder_seek_bar)
        assertTrue(view.findViewById<View>(R.id.face_powder_eye_switch).isSelected)
        assertEquals(1.0f, bar.alpha, 0f)
        assertEquals(0.4f, bar.getCurrentValue(), 0.001f)

        bar.setCurrentValue(0.36f, true)
        assertEquals(listOf(0.36f), heard.values)
        view.onFinalValue()
        assertTrue(events("Advancedfilllight_liveroom_number").last().contains("value=36"))
    }

    @Test
    fun landscapeSidebarHoldsTheControl() {
        val sidebar = LiveChooseBuguangSidebar(activity)
        assertNotNull(sidebar.chooseBuguangView)
        assertTrue(sidebar.contentView.findViewById<View>(R.id.face_powder_seek_bar) is BeautyProgressBar)
    }
}
