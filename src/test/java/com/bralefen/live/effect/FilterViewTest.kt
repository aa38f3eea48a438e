package com.bralefen.live.effect

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.baseui.R
import com.bralefen.live.hd.BeautyProgressBar
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The filter strip of the beauty panel: picking a filter, its strength slider and what it reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterViewTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    init {
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
    }

    private val items = listOf(
        FilterView.FilterItem(0, "none", "", "原图", android.R.drawable.ic_menu_close_clear_cancel),
        FilterView.FilterItem(1, "f1", "", "清新", android.R.drawable.ic_menu_camera),
        FilterView.FilterItem(2, "f2", "", "暖阳", android.R.drawable.ic_menu_gallery),
    )

    private class Heard : FilterView.FilterActionListener {
        val selected = mutableListOf<String>()
        val progress = mutableListOf<Pair<String, Float>>()
        override fun onFilterSelected(item: FilterView.FilterItem) {
            selected.add(item.id)
        }

        override fun onFilterProgress(item: FilterView.FilterItem, progress: Float) {
            this.progress.add(item.id to progress)
        }

        override fun getDefaultProgress(item: FilterView.FilterItem): Float = if (item.index == 1) 0.6f else 0.3f
    }

    private fun strip(progressVisible: Boolean): Pair<FilterView, Heard> {
        val view = FilterView(activity, null)
        val heard = Heard()
        view.actionListener = heard
        view.progressVisible = progressVisible
        view.setFilterItems(items, 0, false)
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
        return view to heard
    }

    private fun FilterView.row(position: Int): View =
        findViewById<RecyclerView>(R.id.filter_recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun pickingAFilterMovesTheSliderToItsDefaultStrengthAndTheOriginalHidesIt() {
        val (view, heard) = strip(progressVisible = true)
        val bar = view.findViewById<BeautyProgressBar>(R.id.filter_progress_bar)
        assertEquals(View.INVISIBLE, bar.visibility)
        assertEquals("原图", view.row(0).findViewById<TextView>(R.id.filter_item_text).text.toString())
        assertTrue(view.row(0).findViewById<TextView>(R.id.filter_item_text).isSelected)

        view.row(1).performClick()
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(0.6f, bar.getCurrentValue(), 0.001f)
        assertEquals(listOf("f1" to 0.6f), heard.progress)
        assertTrue(heard.selected.isEmpty())

        bar.setCurrentValue(0.8f, true)
        assertEquals("f1" to 0.8f, heard.progress.last())

        view.row(0).performClick()
        assertEquals(View.INVISIBLE, bar.visibility)
    }

    @Test
    fun withTheSliderHiddenAPickIsReportedAsASelection() {
        val (view, heard) = strip(progressVisible = false)
        view.row(2).performClick()
        assertEquals(listOf("f2"), heard.selected)
        assertTrue(heard.progress.isEmpty())
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.filter_progress_bar).visibility)
    }
}
