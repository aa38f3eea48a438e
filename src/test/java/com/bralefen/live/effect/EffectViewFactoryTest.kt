package com.bralefen.live.effect

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.bralefen.baseui.R
import com.bralefen.manager.PreferenceManagerLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The effect panel of the normal mode: built into its container, it pushes the saved filter and resets the beauty values. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EffectViewFactoryTest {

    @Test
    fun normalPanelShowsBeautyFirstAndResetsToUntouched() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val messages = mutableListOf<Message>()
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                messages.add(Message.obtain(msg))
            }
        }
        PreferenceManagerLite.putFloatPref("save_beauty_key", 0.7f)
        val root = FrameLayout(context)
        val factory = EffectViewFactory()
        factory.switchMode(0, root, false, handler)
        shadowOf(Looper.getMainLooper()).idle()

        val panel = root.getChildAt(0) as EffectView
        assertEquals(View.VISIBLE, panel.beautyView!!.visibility)
        assertEquals(View.INVISIBLE, panel.filterView!!.visibility)
        // The saved filter (none yet: the first, type 0) is pushed when the panel is filled.
        val filter = messages.first { it.what == 666 }
        assertEquals(0, filter.arg1)

        panel.findViewById<View>(R.id.filter_tab).performClick()
        assertEquals(View.VISIBLE, panel.filterView!!.visibility)

        messages.clear()
        factory.refreshManager()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0f, PreferenceManagerLite.getFloatPref("save_beauty_key", -1f))
        assertTrue(messages.any { it.what == 556 && it.obj == 0f })
    }
}
