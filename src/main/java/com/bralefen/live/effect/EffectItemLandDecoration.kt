package com.bralefen.live.effect

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a grid of effect items (the landscape beauty panel): [start] before the first column,
 * [space] between two columns and below each row, [end] after the last column.
 */
class EffectItemLandDecoration(private val start: Int, private val space: Int, private val end: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        outRect.left = if (column == 0) start else space
        outRect.right = if (column == spanCount - 1) end else 0
        outRect.bottom = space
    }
}
