package com.bralefen.picturecreate.fragment

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.picturecreate.view.PhotoItemView
import com.bralefen.picturecreate.viewmodel.PhotoPickViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The picker's grid page lists the album's media and picks from it; the strip below shows the picks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoPickFragmentTest {

    @Before
    fun initApplication() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private val manager = PhotoSelectManager.getInstance()

    @After
    fun tearDown() = manager.clear()

    private fun media(id: String, type: Int) = PhotoItem(0, id, "$id.jpg", null, "bucket", 0L).apply {
        mediaType = type
        path = "/tmp/$id"
        copyPath = path
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, PhotoPickFragment.newInstance("INTENT_SHOW_BOTH"), "grid")
            .add(android.R.id.content, PhotoSelectedFragment.newInstance(), "strip")
            .commitNow()
        val viewModel: PhotoPickViewModel by activity.viewModels()
        viewModel.updateAllPhotoState(listOf(media("p1", 1), media("p2", 1), media("v1", 2)))
        idle()
        return activity
    }

    private fun cell(activity: FragmentActivity, position: Int): PhotoItemView {
        val grid = activity.findViewById<RecyclerView>(R.id.qN)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        return grid.findViewHolderForAdapterPosition(position)!!.itemView as PhotoItemView
    }

    @Test
    fun theGridShowsTheAlbumAndABadgeTapPicksIntoTheStrip() {
        val activity = start()
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.qN).adapter!!.itemCount)

        cell(activity, 1).numberView.performClick()
        idle()

        assertEquals(1, manager.getSelectedCount())
        assertEquals("1", cell(activity, 1).numberView.text.toString())
        // pictures picked: the videos are greyed out, and the strip says what may be posted
        assertEquals(View.VISIBLE, cell(activity, 2).maskView.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.aU).visibility)
        assertEquals(activity.getString(R.string.Jf), activity.findViewById<TextView>(R.id.z30).text.toString())
    }

    @Test
    fun aVideoIsRefusedWhilePicturesArePickedAndATapAgainUnpicks() {
        val activity = start()
        cell(activity, 0).numberView.performClick()
        cell(activity, 1).numberView.performClick()
        idle()

        cell(activity, 2).numberView.performClick()
        idle()
        assertEquals(2, manager.getSelectedCount())
        assertEquals("Xf", ShadowToast.getTextOfLatestToast())

        // unpicking the first renumbers the second
        cell(activity, 0).numberView.performClick()
        idle()
        assertEquals(1, manager.getSelectedCount())
        assertEquals("1", cell(activity, 1).numberView.text.toString())
        assertTrue(cell(activity, 0).numberView.text.isEmpty())
    }

    @Test
    fun theStripsDeleteUnpicksItsItemAndTheRestIsNumberedAgain() {
        val activity = start()
        cell(activity, 0).numberView.performClick()
        cell(activity, 1).numberView.performClick()
        idle()
        val strip = activity.findViewById<RecyclerView>(R.id.AR)
        fun stripRows(): List<View> {
            strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            strip.layout(0, 0, 1080, 300)
            return (0 until strip.adapter!!.itemCount).map { strip.findViewHolderForAdapterPosition(it)!!.itemView }
        }
        assertEquals(listOf("1", "2"), stripRows().map { it.findViewById<TextView>(R.id.m60).text.toString() })

        stripRows()[0].findViewById<View>(R.id.wu).performClick()
        idle()
        assertEquals(1, manager.getSelectedCount())
        assertEquals(listOf("p2"), manager.getSelectedMap().values.map { it.imageId })
        assertEquals(listOf("1"), stripRows().map { it.findViewById<TextView>(R.id.m60).text.toString() })
    }
}
