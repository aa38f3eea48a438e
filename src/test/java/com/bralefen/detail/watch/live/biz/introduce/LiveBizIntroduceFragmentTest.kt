package com.bralefen.detail.watch.live.biz.introduce

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.detail.watch.live.biz.introduce.event.LiveIntroduceCloseEvent
import com.bralefen.live.prepare.bean.PrepareLiveInfo
import com.bralefen.manager.EventBusManager
import java.time.Duration
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The anchor's introduction card shows the sign when there is no introduction and closes itself after 10 s. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveBizIntroduceFragmentTest {

    class Closes {
        val events = mutableListOf<LiveIntroduceCloseEvent>()

        @Subscribe
        fun onEvent(event: LiveIntroduceCloseEvent) {
            events.add(event)
        }
    }

    @Test
    fun showsSignThenClosesAfterTenSeconds() {
        val closes = Closes()
        EventBusManager.getInstance().eventBus.register(closes)
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val fragment = LiveBizIntroduceFragment.newInstance(PrepareLiveInfo(userSign = "sing every night"))
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

            assertEquals("sing every night", activity.findViewById<TextView>(R.id.tv_introduce)!!.text.toString())
            assertEquals(View.GONE, activity.findViewById<TextView>(R.id.tv_level)!!.visibility)

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertNull(activity.supportFragmentManager.findFragmentById(android.R.id.content))
            assertEquals(listOf(LiveIntroduceCloseEvent(true)), closes.events)
        } finally {
            EventBusManager.getInstance().eventBus.unregister(closes)
        }
    }
}
