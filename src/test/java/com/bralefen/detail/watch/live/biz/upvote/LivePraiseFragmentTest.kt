package com.bralefen.detail.watch.live.biz.upvote

import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.views.VoteSurface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A tap on the praise surface opens the red-packet rain through the room only while the rain shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePraiseFragmentTest {

    class Room : Fragment(), LiveFeedContainer, LivePraiseContainer {
        val rains = mutableListOf<String>()
        val feed = LiveFeed().apply { author = AuchorBean().apply { uid = "42" } }
        override fun reloadFeed() {}
        override fun getLiveFeed(): LiveFeed = feed
        override fun onHbRain(fromHbRain: String) { rains.add(fromHbRain) }
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            RelativeLayout(inflater.context).apply { id = View.generateViewId() }
    }

    private fun tap(view: View): Boolean {
        val now = SystemClock.uptimeMillis()
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
    }

    @Test
    fun tapDuringRainReachesRoom() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val room = Room()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, room).commitNow()
        val praise = LivePraiseFragment.newInstance()
        room.childFragmentManager.beginTransaction().add(room.requireView().id, praise).commitNow()
        val surface = praise.requireView() as VoteSurface

        assertEquals(false, tap(surface))
        surface.redPacketRainShowing = true
        assertEquals(true, tap(surface))
        assertEquals(listOf("hb_rain"), room.rains)
    }
}
