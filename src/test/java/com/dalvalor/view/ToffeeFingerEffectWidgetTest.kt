package com.dalvalor.view

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalvalor.R
import com.dalvalor.cameraview.CameraRenderGLSurfaceView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The finger effect panel: a picked effect is drawn by touching the video, and its span is kept on the seek bar. */
@RunWith(RobolectricTestRunner::class)
class ToffeeFingerEffectWidgetTest {

    @Test
    fun touchOnTheVideoDrawsThePickedEffectAndKeepsItsSpan() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val widget = ToffeeFingerEffectWidget(context, null)
        val camera = CameraRenderGLSurfaceView(context)
        val heard = mutableListOf<String>()
        widget.setActionListener(object : ToffeeFingerEffectWidget.FingerEffectActionListener {
            override fun onEffectDown(effect: ToffeeFingerEffectWidget.ToffeeEffect, event: MotionEvent): Boolean {
                heard += "down ${effect.name}"
                return true
            }
            override fun onEffectMove(effect: ToffeeFingerEffectWidget.ToffeeEffect, event: MotionEvent) = true
            override fun onEffectUp(effect: ToffeeFingerEffectWidget.ToffeeEffect, event: MotionEvent): Boolean {
                heard += "up ${effect.name}"
                return true
            }
            override fun onSeek(timeDistance: Int) { heard += "seek $timeDistance" }
            override fun onEffectSelected(effect: ToffeeFingerEffectWidget.ToffeeEffect) {}
            override fun onReset() {}
            override fun onBack() {}
            override fun onPause() {}
            override fun onResume() {}
        })
        widget.attachToCamera(arrayListOf("/no/such/clip.mp4"), 10_000, camera)
        val frames = widget.findViewById<RelativeLayout>(R.id.toffee_finger_frames)
        val until = System.currentTimeMillis() + 10_000
        while (frames.childCount < 16 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(16, frames.childCount)

        widget.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        widget.layout(0, 0, 1080, 1920)
        widget.findViewById<RecyclerView>(R.id.toffee_finger_list).getChildAt(0).performClick()
        val hint = widget.findViewById<TextView>(R.id.toffee_finger_hint)
        assertEquals(context.getString(R.string.toffee_finger_draw_hint), hint.text.toString())

        val now = SystemClock.uptimeMillis()
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals("暂停", widget.findViewById<TextView>(R.id.toffee_finger_play).text.toString())
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        widget.findViewById<View>(R.id.toffee_finger_confirm).performClick()

        assertEquals(listOf("down 火焰", "up 火焰", "seek 0"), heard)
        assertEquals("播放", widget.findViewById<TextView>(R.id.toffee_finger_play).text.toString())
        assertEquals(android.graphics.Color.parseColor("#99fff000"), widget.seekBarActions.single().color)
    }

    @Test
    fun playAndShowingBeforeTheCameraIsAttachedLeaveThePlayButton() {
        val widget = ToffeeFingerEffectWidget(ApplicationProvider.getApplicationContext<Application>(), null)
        widget.setVisibility(View.VISIBLE)
        val play = widget.findViewById<TextView>(R.id.toffee_finger_play)
        val before = play.text.toString()
        play.performClick()
        assertEquals(before, play.text.toString())
    }
}
