package com.bralefen.feeds.dispatch.recyclers

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.feeds.R
import com.bralefen.feeds.grid.FeedGridViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A dispatch cell shows its feed's name and heat-less bottom, and a cover click reports the real index. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DispatchAdapterTest {

    private fun model(name: String) = FeedGridViewHolder.FeedGridViewModel(
        "", null, "LIVE", "1.2w", name, null, "above", null, false, false, 300, 200,
    )

    @Test
    fun cellShowsTheFeedAndAClickReportsTheRealIndex() {
        val clicks = ArrayList<Pair<String, Int>>()
        val adapter = DispatchAdapter(object : DispatchAdapter.Listener {
            override fun onItemClick(view: View, dispatchFeed: DispatchItem.DispatchFeed, position: Int) {
                clicks += dispatchFeed.feedGridViewModel.leftCornerText.toString() to position
            }
        })
        adapter.setItems(listOf(DispatchItem.DispatchFeed(model("Ann")), DispatchItem.DispatchFeed(model("Bo"))))
        val list = RecyclerView(ApplicationProvider.getApplicationContext())
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        list.scrollToPosition(5)
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 2000)
        val holder = list.findViewHolderForAdapterPosition(5)!!

        val cell = holder.itemView
        assertEquals("Bo", cell.findViewById<TextView>(R.id.n0)!!.text.toString())
        assertEquals("LIVE", cell.findViewById<TextView>(R.id.M)!!.text.toString())
        // The dispatch row is built without its bottom: the heat and the text above the name hide.
        assertEquals(View.GONE, cell.findViewById<TextView>(R.id.d1)!!.visibility)
        assertEquals(View.GONE, cell.findViewById<TextView>(R.id.o0)!!.visibility)

        cell.findViewById<View>(R.id.s)!!.performClick()
        assertEquals(listOf("Bo" to 1), clicks)
    }
}
