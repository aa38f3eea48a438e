/*
 * Gives each RecyclerView item a bottom offset equal to the constructor's divider height and sets
 * no other side.
 */
package com.bralefen.me.picwall

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PicWallItemDecoration(private val verticalDividerHeight: Int): RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = verticalDividerHeight
    }

}
