package com.bralefen.picturecreate.fragment

import android.app.Application
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.bralefen.R
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.manager.PhotoItem
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The selected photos play as a slideshow: one bar per photo fills, then the next photo comes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageEffectFragmentTest {

    @After
    fun tearDown() = PhotoSelectManager.getInstance().clear()

    private fun photo(id: String) = PhotoItem(0, id, "$id.jpg", null, "bucket", 0L).apply {
        path = "/tmp/$id.jpg"
        copyPath = path
    }

    @Test
    fun barsFillAndThePagesTurnUntilTheLastPhoto() {
        PhotoSelectManager.getInstance().select(photo("p1"))
        PhotoSelectManager.getInstance().select(photo("p2"))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ImageEffectFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.viewIdViewPager)
        val bars = fragment.requireView().findViewById<LinearLayout>(R.id.viewIdProgressBars)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(2, bars.childCount)
        val first = bars.getChildAt(0) as ProgressBar

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(first.progress in 30..40)
        // the page turns 3.5 s after the start; the first bar is then full and the second restarts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        assertEquals(1, pager.currentItem)
        assertEquals(100, first.progress)
        // the last photo stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        assertEquals(1, pager.currentItem)
    }
}
