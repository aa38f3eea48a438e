package com.bralefen.detail.watch.live.biz.upvote

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.detail.watch.live.biz.gesture.bean.LiveDoubleTapEvent
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.views.UpvoteMySurface
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The viewer's own upvotes: each double tap flies a heart and tells the room; when the taps
 * pause the streak ends, the surface hides and the count of the streak is reported.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveMyUpvoteFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Personal/n.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun aStreakOfDoubleTapsFliesHeartsAndIsReportedWhenItPauses() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = LiveMyUpvoteFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val surface = fragment.surface!!
        assertEquals(View.VISIBLE, surface.visibility)

        repeat(3) { fragment.onDoubleTap(LiveDoubleTapEvent(100f, 400f)) }
        assertEquals(3, activity.received.size)
        assertTrue(activity.received.all { it.resource in UpvoteMySurface.upvoteIcons.toList() })
        assertTrue((surface as ViewGroup).childCount >= 1)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.GONE, surface.visibility)
        assertEquals(View.GONE, activity.visibilities.last())
        var report: BackendStandIn.Recorded? = null
        repeat(100) {
            report = backend.requests().lastOrNull { it.path == "/Personal/n" }
            if (report != null) return@repeat
            Thread.sleep(50)
        }
        assertTrue(report.toString(), report!!.query.contains("num=3"))
    }

    @Test
    fun theStreakIsReportedForTheRoomAndLiveOfTheHost() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = LiveMyUpvoteFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fragment.onDoubleTap(LiveDoubleTapEvent(100f, 400f))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        var report: BackendStandIn.Recorded? = null
        repeat(100) {
            report = backend.requests().lastOrNull { it.path == "/Personal/n" && it.query.contains("num=1") }
            if (report != null) return@repeat
            Thread.sleep(50)
        }
        assertTrue(report.toString(), report!!.query.contains("roomId=42") && report!!.query.contains("liveId=l9"))
    }

    /** The room around the upvote surface. */
    class HostActivity : FragmentActivity(), LiveMyUpvoteContainer {
        val received = mutableListOf<UpvoteReceiveEvent>()
        val visibilities = mutableListOf<Int>()

        override fun getRoomId(): String? = "42"
        override fun getLiveId(): String? = "l9"
        override fun getAuthorId(): String? = "a3"
        override fun getNickname(): String? = "r1"
        override fun getAvatar(): String? = "p7"
        override fun setVisibility(visibility: Int) { visibilities += visibility }
        override fun onUpvoteReceived(upvoteReceiveEvent: UpvoteReceiveEvent) { received += upvoteReceiveEvent }
    }
}
