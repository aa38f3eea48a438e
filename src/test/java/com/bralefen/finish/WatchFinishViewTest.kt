package com.bralefen.finish

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.After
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
import android.os.Looper

/** The end-of-live screen asks the backend for the room's summary and shows its answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchFinishViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LIVE/FINISH.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"status":1,"base":{"title":"T1","defeat":"D1",
                   "list":[{"desc":"fans","value":"12"}]},"moments":[{"videoid":"v1","cover":"","duration":65}],
                   "lives":[{"type":1,"author":{"uid":"u2","nickname":"Bo"},"feed":{"relateid":"r2","title":"Songs"}}],
                   "follow_feeds":[{"type":1,"author":{"uid":"u3","nickname":"Cy"},"feed":{"relateid":"r3"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    /** The banner's adapter switches its statistics tag on. */
    @After
    fun dropBannerStatistics() = DisplayStatisticRouter.unregister("follow_feeds_tjdot_tag")

    private fun showAndWait(view: WatchFinishView) {
        view.showFinish("r1", null, AuchorBean().apply { uid = "a1"; nickname = "Ann" }, 65_000L, "1200", false)
        val deadline = System.currentTimeMillis() + 10_000
        while (view.finishBean == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun finishAnswerIsShown() {
        val view = WatchFinishView(ApplicationProvider.getApplicationContext())
        showAndWait(view)
        assertEquals("Ann", view.nicknameView.text.toString())
        assertEquals("01:05", view.watchTimeView.text.toString())
        assertEquals("T1", view.titleView.text.toString())
        assertEquals("D1", view.defeatView.text.toString())
        assertEquals("fans 12", (view.summaryView.getChildAt(0) as TextView).text.toString())
        assertTrue(backend.requests().any { it.toString().contains("/LIVE/FINISH") && it.toString().contains("relateid=r1") })
    }

    /**
     * The answer's moments and live rooms are the page's rows, its followed lives the banner's: a
     * moment opens its video and closes the page, a live or a followed live its room.
     */
    @Test
    fun finishRowsOpenTheirPages() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val view = WatchFinishView(controller.get())
        var closed = false
        view.setListener(object : WatchFinishView.Listener { override fun onClose() { closed = true } })
        controller.get().setContentView(view)
        showAndWait(view)
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        view.measure(exactly(1080), exactly(1920))
        view.layout(0, 0, 1080, 1920)
        assertEquals(2, view.listView.childCount)
        assertEquals("Songs", view.listView.getChildAt(1).findViewById<TextView>(R.id.E50).text.toString())
        assertEquals("01:05", view.listView.getChildAt(0).findViewById<TextView>(R.id.t80).text.toString())
        view.listView.getChildAt(0).performClick()
        assertTrue(closed)
        assertEquals("v1", shadowOf(controller.get()).nextStartedActivity.getStringExtra("relateid"))
        view.listView.getChildAt(1).performClick()
        assertEquals("r2", shadowOf(controller.get()).nextStartedActivity.getStringExtra(ActivityJumpCenter.EXTRA_RELATE_ID))
        val cell = view.bannerView.getChildAt(0)
        assertEquals("Cy", cell.findViewById<TextView>(com.bralefen.feeds.R.id.n0).text.toString())
        cell.findViewById<View>(com.bralefen.feeds.R.id.s).performClick()
        assertEquals(ActivityJumpCenter.WATCH_SCREEN, shadowOf(controller.get()).nextStartedActivity.component?.className)
        controller.pause().stop().destroy()
    }
}
