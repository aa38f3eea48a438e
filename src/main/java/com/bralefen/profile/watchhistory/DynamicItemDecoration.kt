package com.bralefen.profile.watchhistory

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.utils.DisplayUtils

/**
 * Spacing of the watched and liked dynamics grids: a gap after every cell but the last of its row,
 * and a gap below every row. Rows that span the whole grid (the footer) get no gap.
 */
class DynamicItemDecoration : RecyclerView.ItemDecoration() {

    private val gap = DisplayUtils.dip2px(2f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = manager.spanCount
        val lookup = manager.spanSizeLookup
        if (lookup.getSpanSize(position) >= spanCount) return
        val column = lookup.getSpanIndex(position, spanCount)
        outRect.set(0, 0, if (column < spanCount - 1) gap else 0, gap)
    }
}
