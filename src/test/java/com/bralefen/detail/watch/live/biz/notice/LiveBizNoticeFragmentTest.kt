package com.bralefen.detail.watch.live.biz.notice

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A world-gift notice shows in the room's notice bar at once and goes after its show time. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveBizNoticeFragmentTest {

    @Test
    fun worldGiftNoticeShowsThenHides() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LiveBizNoticeFragment.newInstance(false)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fragment.handleNotice(NoticeBase.HandleWorldGiftEvent("Ann sent a rocket"))
        val bar = activity.findViewById<RelativeLayout>(R.id.notice_layout)!!
        val text = bar.children.filterIsInstance<TextView>().single()
        assertEquals("Ann sent a rocket", text.text.toString())
        assertEquals(View.VISIBLE, text.visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.GONE, text.visibility)
    }
}
