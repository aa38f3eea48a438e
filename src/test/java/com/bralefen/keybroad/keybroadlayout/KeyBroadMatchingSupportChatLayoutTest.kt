package com.bralefen.keybroad.keybroadlayout

import android.app.Activity
import android.view.KeyEvent
import com.bralefen.keybroad.view.BackEditText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KeyBroadMatchingSupportChatLayoutTest {

    @Test
    fun backOnTheInputGoesOnWhileTheKeyboardIsDown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = KeyBroadMatchingSupportChatLayout(activity, null)
        val input = BackEditText(activity)
        layout.bindBackPressListener(input)
        assertNotNull(input.onBackPressedListener)
        assertFalse(input.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
    }
}
