package com.bralefen.detail.gradualfly

import android.app.Application
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The fly lane: a ready lane takes a message at once and flies it; a busy lane leaves it queued. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GradualFlyManagerTest {

    @Test
    fun readyLaneFliesTheMessageAndBusyLaneQueuesTheNext() {
        val lane = GradualFlyView(ApplicationProvider.getApplicationContext())
        val manager = GradualFlyManager(listOf(lane))

        manager.enqueueItem(GradualFlyItem("hello", null), false)
        val flying = lane.getChildAt(0) as GradualFlyItemView
        assertEquals("hello", flying.findViewById<TextView>(R.id.rh).text.toString())
        assertEquals(2, lane.state)

        val second = GradualFlyItem("second", null)
        manager.enqueueItem(second, false)
        assertEquals(1, lane.childCount)
        assertSame(second, manager.nextItem())
    }
}
