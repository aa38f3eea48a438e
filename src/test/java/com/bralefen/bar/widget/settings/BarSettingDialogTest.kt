package com.bralefen.bar.widget.settings

import android.app.Activity
import android.app.Application
import android.widget.TextView
import com.bralefen.bar.BusyState
import com.bralefen.bar.R
import com.bralefen.base.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The bar lobby's settings sheet: the music switch flips and stays open, the secret page closes the sheet and marks the user busy. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarSettingDialogTest {

    @Test
    fun musicFlipsInPlaceAndTheSecretPageClosesTheSheet() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val music = mutableListOf<Boolean>()
        val dialog = BarSettingDialog(activity)
        dialog.setOnSettingsClickListener(object : BarSettingDialog.OnSettingsClickListener {
            override fun onPickupClick() {}
            override fun onVirtualClick() {}
            override fun onTopicClick() {}
            override fun onVoiceClick() {}
            override fun onBgmChanged(state: Boolean) { music.add(state) }
        })
        dialog.show()
        assertEquals("今日剩余0次", dialog.findViewById<TextView>(R.id.bar_settings_pickup_num).text.toString())

        dialog.findViewById<android.view.View>(R.id.bar_settings_bgm).performClick()
        dialog.findViewById<android.view.View>(R.id.bar_settings_bgm).performClick()
        assertEquals(listOf(false, true), music)
        assertTrue(dialog.isShowing)

        dialog.findViewById<android.view.View>(R.id.bar_settings_secret).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(BusyState.busy)
    }
}
