package com.bralefen.main.hotfeedslist

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The hot feeds page draws its sections once both requests are back, even when one failed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HotFeedsActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Only the hot feeds answer; the banner page is missing, so the cards request fails.
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "HotFeeds.json").writeText(
                """{"errno":0,"errmsg":"","data":{"title":"Hot today","primary":{"title":"Live",
                |"feeds":[{"type":1,"author":{"uid":"7","nickname":"Ann"},"feed":{"relateid":"r1","title":"Evening show"}}]},
                |"topic_users":{"title":"Joined","users":[{"uid":"9","nickname":"Cy","liveid":3}]}}}""".trimMargin())
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun drawsTheFeedsWhenTheCardsRequestFails() {
        val activity = Robolectric.buildActivity(HotFeedsActivity::class.java).setup().get()
        val primary = activity.findViewById<LinearLayout>(R.id.hot_feeds_primary)!!
        repeat(500) {
            if (primary.childCount == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals("Hot today", activity.findViewById<TextView>(R.id.hot_feeds_title)!!.text.toString())
        assertEquals(listOf("Live", "Ann: Evening show"), (0 until primary.childCount).map { (primary.getChildAt(it) as TextView).text.toString() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.hot_feeds_empty)!!.visibility)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.wR)!!.adapter!!.itemCount)
        assertTrue(backend.requests().any { it.path == "/banner/page" && it.query.contains("position=hot_feeds") })
    }

    /** A topic user's row shows the name and the live marks; a tap on a live user sends the user's live room link. */
    @Test
    fun topicUserRowShowsTheUserAndOpensTheLiveRoom() {
        val activity = Robolectric.buildActivity(HotFeedsActivity::class.java).setup().get()
        val users = activity.findViewById<RecyclerView>(R.id.wR)!!
        repeat(500) {
            if (users.adapter!!.itemCount == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        users.layout(0, 0, 1080, 400)
        val row = users.findViewHolderForAdapterPosition(0)!!.itemView

        assertEquals("Cy", row.findViewById<TextView>(R.id.E70).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.Cx).visibility)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.R40).visibility)
        row.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("bralefen://bralefen.com/goto/live?liveid=3&userid=9", opened.dataString)
    }
}
