package com.bralefen.views.verify.voicegame

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import com.bralefen.views.scrollview.InnerScrollView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The skill cards keep a gesture from the surrounding scroll view until the finger is lifted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalVoiceGameViewTest {

    private fun event(action: Int) =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5f, 5f, 0)

    @Test
    fun cardsKeepTheGestureUntilUp() {
        val context = RuntimeEnvironment.getApplication()
        val scroll = InnerScrollView(context)
        val frame = FrameLayout(context)
        val cards = PersonalVoiceGameView(context, Robolectric.buildAttributeSet().build())
        frame.addView(cards)
        scroll.addView(frame)

        cards.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN))
        assertTrue(scroll.interceptTouch)
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE)))

        scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_UP))
        assertFalse(scroll.interceptTouch)
    }
}
