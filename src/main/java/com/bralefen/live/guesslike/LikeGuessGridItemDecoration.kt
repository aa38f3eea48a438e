package com.bralefen.live.guesslike

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.resources.utils.Resource

/** Spacing of the guess-you-like grid: a small gap around each cell. */
class LikeGuessGridItemDecoration : RecyclerView.ItemDecoration() {
    private val gap = Resource.dp2px(3)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(gap, gap, gap, gap)
    }
}
