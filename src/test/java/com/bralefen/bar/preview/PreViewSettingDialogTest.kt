package com.bralefen.bar.preview

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.Message
import android.view.View
import com.bralefen.bar.R
import com.bralefen.base.BaseApplication
import com.bralefen.manager.PreferenceManagerLite
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The bar preview's settings: a confirmed close in camera mode keeps the beauty edits, a cancelled one restores the saved values. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreViewSettingDialogTest {

    @Test
    fun okKeepsTheEditAndCancelRestoresIt() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = PreViewSettingDialog(activity)
        val sent = mutableListOf<Float>()
        val closes = mutableListOf<String>()
        dialog.setSettingListener(object : PreViewSettingDialog.OnPreViewSettingListener {
            override fun onVirtualModeChanged(isVirtual: Boolean) {}
            override fun onSettingsClosed(reason: String, virtualMode: Boolean, number: String?) { closes += reason }
            override fun onVirtualNumberChanged(number: String) {}
            override fun onMengyanChanged(enable: Boolean, mengyanId: String?) {}
            override fun onEffectChanged(enable: Boolean, effectId: String?) {}
            override fun onBeautyChanged(nenfu: Float, beauty: Float, shoulian: Float, dayan: Float) { sent += nenfu }
        })

        dialog.showWithSettings(true, "1", "100001", 0)
        dialog.handleMessage(Message.obtain(null, BarBeautyLayout.MSG_NENFU, 0.8f))
        dialog.findViewById<View>(R.id.preview_setting_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.8f, PreferenceManagerLite.getFloatPref("bar_save_nenfu_key", 0f))

        dialog.showWithSettings(true, "1", "100001", 0)
        dialog.handleMessage(Message.obtain(null, BarBeautyLayout.MSG_NENFU, 0.3f))
        dialog.findViewById<View>(R.id.preview_setting_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.8f, PreferenceManagerLite.getFloatPref("bar_save_nenfu_key", 0f))
        assertEquals(0.8f, sent.last())
        assertEquals(listOf("", "1"), closes)

        // A close without OK (a touch outside) right after an earlier OK restores too.
        dialog.showWithSettings(true, "1", "100001", 0)
        dialog.handleMessage(Message.obtain(null, BarBeautyLayout.MSG_NENFU, 0.6f))
        dialog.findViewById<View>(R.id.preview_setting_ok).performClick()
        dialog.showWithSettings(true, "1", "100001", 0)
        dialog.handleMessage(Message.obtain(null, BarBeautyLayout.MSG_NENFU, 0.2f))
        dialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.6f, PreferenceManagerLite.getFloatPref("bar_save_nenfu_key", 0f))
        assertEquals("1", closes.last())
    }
}
