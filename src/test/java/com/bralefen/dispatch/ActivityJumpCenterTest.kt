package com.bralefen.dispatch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.content.IntentCompat
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchesListActivity
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.WatchListArgs
import com.bralefen.detail.watch.WatchListCache
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.statistics.Events
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The written entry points of the watch screen open the first commit's WatchesList2Activity on the live. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ActivityJumpCenterTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED/url.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"type":1,"author":{"uid":"1001","nickname":"小明"},""" +
                    """"feed":{"relateid":"L77","title":"晚安电台","sn":"s77"}}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    private fun watchedLive(intent: Intent?): LiveWatch {
        assertEquals(ActivityJumpCenter.WATCH_SCREEN, intent!!.component!!.className)
        val args = IntentCompat.getParcelableExtra(intent, "key_watch_args", WatchListArgs::class.java)!!
        return WatchListCache.getItems(args.tag)!![args.position] as LiveWatch
    }

    /** A live id opens the watch screen on the live that the backend gives for it; no id closes the screen. */
    @Test
    fun liveIdOpensTheWatchScreenOnItsFeed() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityJumpCenter.jumpToLiveRoom(from, "L77", "talent_rank_detail", "rank", "")
        val started = shadowOf(from).nextStartedActivity
        assertEquals(ActivityJumpCenter::class.java.name, started.component!!.className)

        val screen = Robolectric.buildActivity(ActivityJumpCenter::class.java, started).setup().get()
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (screen.isFinishing) return@repeat
            Thread.sleep(10)
        }
        val live = watchedLive(shadowOf(screen).nextStartedActivity)
        assertEquals("L77", live.relateId)
        assertEquals("1001", live.authorId)
        assertTrue(backend.requests().any { it.path == "/FEED/url" && it.query!!.contains("relateid=L77") })

        val empty = Robolectric.buildActivity(ActivityJumpCenter::class.java, Intent()).setup().get()
        assertTrue(empty.isFinishing)
    }

    /** WatchIntent (a push, a command) opens the same watch screen on its live. */
    @Test
    fun watchIntentOpensTheWatchScreen() {
        val feed = LiveFeed().apply { relateid = "1001" }
        val intent = WatchesListActivity.WatchIntent.createIntent(RuntimeEnvironment.getApplication(), feed,
            Events.VideoFrom.NOTIFICATION, 3, "src", 0)
        assertEquals("1001", watchedLive(intent).relateId)
    }
}
