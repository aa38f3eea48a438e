package com.bralefen.live.quit.caption

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The end-of-live credits: the pushed groups are listed, a tap closes them (and the room, from the quit dialog). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CaptionFragmentTest {

    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else emptyList()

    @Test
    fun groupsAreListedAndATapClosesTheCredits() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val groups = listOf(CaptionGroup("gift", listOf("Ann", "Bo"), ""), CaptionGroup("fans", listOf("Cy"), ""))
        val fragment = CaptionFragment.newInstance("r1", groups, true, true, true)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "CaptionFragment").commitNow()
        assertEquals(listOf("gift", "Ann", "Bo", "fans", "Cy"), texts(fragment.requireView()))

        fragment.requireView().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("CaptionFragment"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTapOnTheRollingNamesClosesTheCredits() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CaptionFragment.newInstance("r1", listOf(CaptionGroup("gift", listOf("Ann"), "")), true, false, false)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "CaptionFragment").commitNow()

        // The names roll in the scroll view that covers the credits; a tap lands there.
        val names = (fragment.requireView() as ViewGroup).getChildAt(0)
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, 100f, 100f, 0)
            names.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("CaptionFragment"))
    }
}
