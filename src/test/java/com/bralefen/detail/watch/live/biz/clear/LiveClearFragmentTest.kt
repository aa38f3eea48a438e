package com.bralefen.detail.watch.live.biz.clear

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The clear-mode overlay of a live room: record hides back, record and the host bar until the
 * recording ends; back while recording ends it, and a clip with recorded time is reported
 * finished. Record does nothing when the room may not record, and a party room shows neither
 * record nor the host bar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveClearFragmentTest {

    private fun open(canRecord: Boolean = true, proom: Boolean = false): HostActivity {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.canRecord = canRecord
        activity.proom = proom
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, LiveClearFragment.newInstance(false, false, false)).commitNow()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun HostActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun recordingHidesTheBarsAndBackEndsAFinishedClip() {
        val activity = open()
        assertTrue(activity.shown(R.id.F4) && activity.shown(R.id.w5) && activity.shown(R.id.h5) && activity.shown(R.id.Yl))

        activity.findViewById<View>(R.id.w5).performClick()
        idle()
        assertFalse(activity.shown(R.id.F4) || activity.shown(R.id.w5) || activity.shown(R.id.Yl))
        assertTrue(activity.shown(R.id.h5))
        assertEquals(listOf(true), activity.snapshots)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(1, activity.finishedClips)
        assertFalse(activity.isFinishing)
        assertTrue(activity.shown(R.id.F4) && activity.shown(R.id.w5) && activity.shown(R.id.Yl))
    }

    @Test
    fun recordNeedsPermissionAndPartyRoomsHideIt() {
        val activity = open(canRecord = false)
        activity.findViewById<View>(R.id.w5).performClick()
        idle()
        assertTrue(activity.shown(R.id.F4) && activity.shown(R.id.w5))
        assertTrue(activity.snapshots.isEmpty())

        val party = open(proom = true)
        assertFalse(party.shown(R.id.w5) || party.shown(R.id.Yl))
        assertTrue(party.shown(R.id.F4) && party.shown(R.id.h5))
    }

    @Test
    fun recordStaysHiddenWhileLinkingWhenTheRoomComesBack() {
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        val activity = controller.get()
        val fragment = LiveClearFragment.newInstance(false, false, false)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        fragment.updateRecordVisibility(true)
        assertFalse(activity.shown(R.id.w5))

        controller.pause().resume()
        idle()
        assertFalse(activity.shown(R.id.w5))
    }

    /** The room around the overlay. */
    class HostActivity : FragmentActivity(), LiveClearFragment.Listener, LiveFeedContainer {
        var canRecord = true
        var proom = false
        val snapshots = mutableListOf<Boolean>()
        var finishedClips = 0
        private val feed = LiveFeed().apply {
            relateid = "7"
            author = AuchorBean().apply { uid = "42"; nickname = "Ann" }
        }

        override fun onRecordFinished() { finishedClips++ }
        override fun canRecord() = canRecord
        override fun onRecordSnapshot(isRecord: Boolean) { snapshots += isRecord }
        override fun getAnchorBean(): AuchorBean? = feed.author
        override fun isProom() = proom
        override fun onHostFocusClicked() {}
        override fun onBackClicked() {}
        override fun onPauseClicked() {}
        override fun reloadFeed() {}
        override fun getLiveFeed(): LiveFeed = feed
    }
}
