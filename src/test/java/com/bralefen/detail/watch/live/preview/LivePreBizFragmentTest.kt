package com.bralefen.detail.watch.live.preview

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The live preview over a room's stream: a tap enters the room, the countdown enters it by itself. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePreBizFragmentTest {

    class Host : AppCompatActivity(), LivePreBizFragment.Listener {
        var pageClicks = 0
        val autoGos = mutableListOf<Boolean>()
        override fun onPageClicked() {
            pageClicks++
        }

        override fun onAutoGo(isAuto: Boolean) {
            autoGos += isAuto
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(data: LivePreBizData, noPageClick: Boolean): Pair<Host, View> {
        val controller = Robolectric.buildActivity(Host::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val host = controller.setup().get()
        val fragment = LivePreBizFragment.newInstance(data, noPageClick)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return host to fragment.requireView()
    }

    private fun tapTop(view: View) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 10f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun aTapEntersTheRoomAndTheCountdownEntersItByItself() {
        val (host, view) = open(LivePreBizData("小鱼", "晚间歌会", true), noPageClick = false)
        assertTrue(view.width > 0 && view.height > 0)
        tapTop(view)
        assertEquals(1, host.pageClicks)

        // the style wait (5 s), then the countdown bar (3 s) ends in an automatic entry; the bar's
        // wait runs on the composition's clock, which is the real one
        advance(5_000)
        advance(100)
        Thread.sleep(3_300)
        advance(100)
        assertEquals(listOf(true), host.autoGos)
    }

    @Test
    fun withNoPageClickATapOnTheOverlayDoesNothing() {
        val (host, view) = open(LivePreBizData("小鱼", "晚间歌会", true, canAutoGo = false), noPageClick = true)
        tapTop(view)
        assertEquals(0, host.pageClicks)
        advance(9_000)
        assertTrue(host.autoGos.isEmpty())
    }
}
