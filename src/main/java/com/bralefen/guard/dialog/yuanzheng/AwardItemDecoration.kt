package com.bralefen.guard.dialog.yuanzheng

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.resources.utils.Resource

/** Spacing of the expedition's horizontal award list: a gap after every item but the last. */
class AwardItemDecoration : RecyclerView.ItemDecoration() {
    private val gap = Resource.dpToPx(8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, if (position in 0 until last) gap else 0, 0)
    }
}
