package com.bralefen.main.focus.allfocus

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.views.TextViewWithFont
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page of all followed and recommended lives lists the followed ones, then the recommended, and follows an author on a tap. */
@RunWith(RobolectricTestRunner::class)
class AllFocusAndRecommendActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The start's own answers (FEED/FOCUS.json).
            backend = TestBackend.start(File("src/test/resources/backend"))
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun followedThenRecommendedLivesAreListed() {
        val activity = Robolectric.buildActivity(AllFocusAndRecommendActivity::class.java).setup().get()
        val list = activity.findViewById<com.bralefen.main.feed.RecyclerListViewWrapper<*, *>>(R.id.CN).getRecyclerView()
        repeat(500) {
            if ((list.adapter?.itemCount ?: 0) < 3) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val names = (0 until list.childCount).mapNotNull { (list.getChildAt(it) as? FocusItemView)?.findViewById<TextViewWithFont>(R.id.Y50)?.text?.toString() }
        assertEquals(listOf("小明", "阿雅"), names)

        // Following a listed author posts USER/FOLLOW and the button turns off once it is taken.
        val follow = (list.getChildAt(0) as FocusItemView).findViewById<View>(R.id.zh)
        follow.performClick()
        repeat(500) {
            if (follow.isEnabled) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(false, follow.isEnabled)
        assertEquals(true, backend.requests().last { it.path == "/USER/FOLLOW" }.body.contains("uid=2001"))
    }

    @Test
    fun aFollowedAuthorStaysFollowedWhenItsRowIsBoundAgain() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val row = FocusItemView(activity)
        val feed = LiveFeed().apply { author = AuchorBean().apply { uid = "2001"; nickname = "小明" } }
        row.bindFeed(feed)
        val follow = row.findViewById<View>(R.id.zh)
        follow.performClick()
        repeat(500) {
            if (follow.isEnabled) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        // The list binds the same feed again when the row scrolls back into view.
        row.bindFeed(feed)
        assertEquals(false, follow.isEnabled)
    }
}
