package com.bralefen.live.effect

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal row of effect items: [start] before the first item, [space] between two
 * items and [end] after the last.
 */
class EffectItemDecoration(private val start: Int, private val space: Int, private val end: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.left = if (position == 0) start else space
        outRect.right = if (position == state.itemCount - 1) end else 0
    }
}
