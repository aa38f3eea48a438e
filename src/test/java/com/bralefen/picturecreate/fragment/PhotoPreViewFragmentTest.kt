package com.bralefen.picturecreate.fragment

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.manager.PhotoBucket
import com.bralefen.picturecreate.manager.PhotoItem
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The picker's full-screen preview pages through an album's pictures and picks the one on show. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoPreViewFragmentTest {

    private val manager = PhotoSelectManager.getInstance()

    @Before
    fun setUp() = BaseApplication.init(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = manager.clear()

    private fun picture(id: String) = PhotoItem(0, id, "$id.jpg", null, "album", 0L).apply {
        path = "/tmp/$id.jpg"
        copyPath = path
    }

    private fun open(limit: Int, beginId: String): View {
        manager.setBuckets(listOf(PhotoBucket("album", "相机").apply {
            items.add(picture("p1")); items.add(picture("p2")); items.add(picture("p3"))
        }))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PhotoPreViewFragment.newInstance(limit, beginId, "album", 1)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView()
    }

    @Test
    fun opensOnTheTappedPictureAndItsButtonPicksAndUnpicksIt() {
        val view = open(9, "p2")
        val pager = view.findViewById<ViewPager>(R.id.NK)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)

        view.findViewById<View>(R.id.eU).performClick()
        assertTrue(manager.isSelected(manager.getBucket("album")!!.items[1]))
        assertEquals("1", view.findViewById<TextView>(R.id.dU).text.toString())

        view.findViewById<View>(R.id.eU).performClick()
        assertFalse(manager.isSelected(manager.getBucket("album")!!.items[1]))
        assertEquals("", view.findViewById<TextView>(R.id.dU).text.toString())
    }

    @Test
    fun aPictureBeyondTheLimitIsRefused() {
        val view = open(1, "p1")
        manager.select(picture("p9"))
        view.findViewById<View>(R.id.eU).performClick()
        assertEquals(1, manager.getSelectedCount())
        assertEquals("Pf", ShadowToast.getTextOfLatestToast())
    }
}
