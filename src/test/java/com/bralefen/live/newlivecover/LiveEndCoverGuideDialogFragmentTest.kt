package com.bralefen.live.newlivecover

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.standin.TestBackend
import java.io.File
import java.net.URLDecoder
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The cover advice after a live: its button opens the cover screen (COVER_INFO's covers and notice), whose sheet deletes a cover (COVER_SYNC). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveEndCoverGuideDialogFragmentTest {

    @Test
    fun optimiseOpensTheCoverScreen() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BaseApplication.init(host.application)
        LiveEndCoverGuideDialogFragment.newInstance("换个封面试试").show(host.supportFragmentManager, "guide")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = host.supportFragmentManager.findFragmentByTag("guide") as LiveEndCoverGuideDialogFragment
        val view = dialog.requireView()
        assertEquals("换个封面试试", view.findViewById<TextView>(R.id.tv_tips).text.toString())

        view.findViewById<TextView>(R.id.tv_optimize_cover).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(host.supportFragmentManager.findFragmentByTag("guide"))
        val started = shadowOf(host).nextStartedActivity
        assertEquals(NewLiveCoverActivity::class.java.name, started.component!!.className)
        val backend = TestBackend.start(File("src/test/resources/backend"))
        try {
            val cover = Robolectric.buildActivity(NewLiveCoverActivity::class.java, started).setup().get()
            val grid = cover.findViewById<RecyclerView>(R.id.recycler_view)
            waitFor { grid.adapter!!.itemCount == 3 }
            assertEquals("清晰的正脸封面更吸引人，最多3张", cover.findViewById<TextView>(R.id.cover_notice).text.toString())
            grid.measure(1080, 1920)
            grid.layout(0, 0, 1080, 1920)
            grid.getChildAt(0).findViewById<View>(R.id.iv_cover_check).performClick()
            val sheet = ShadowDialog.getLatestDialog() as LiveCoverOperationDialog
            sheet.findViewById<View>(R.id.cover_action_second).performClick()
            waitFor { grid.adapter!!.itemCount == 3 && backend.requests().any { it.path == "/LiveCover/COVER_SYNC" } }
            val sync = URLDecoder.decode(backend.requests().last { it.path == "/LiveCover/COVER_SYNC" }.body, "UTF-8")
            assertTrue(sync, sync.contains("{\"cover\":[\"\"]}"))
        } finally {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun eachSheetRowReachesItsOwnAction() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val listener = object : LiveCoverOperationDialog.Listener {
            override fun onActionFirst(coverItem: CoverItem) { calls += "first" }
            override fun onActionSecond(coverItem: CoverItem) { calls += "second" }
            override fun onActionThird(coverItem: CoverItem) { calls += "third" }
        }
        for (row in listOf(R.id.cover_action_first, R.id.cover_action_third)) {
            val sheet = LiveCoverOperationDialog(host, CoverPlusHolder, listener)
            sheet.show()
            sheet.findViewById<View>(row).performClick()
        }
        assertEquals(listOf("first", "third"), calls)
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            if (!done()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
