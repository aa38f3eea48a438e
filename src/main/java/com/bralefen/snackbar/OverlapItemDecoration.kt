package com.bralefen.snackbar

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Pulls every item but the first [offset] px over the one before it, so a row of avatars overlaps. */
class OverlapItemDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = -offset
        }
    }
}
