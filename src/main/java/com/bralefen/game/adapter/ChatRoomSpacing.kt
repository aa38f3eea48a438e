/*
 * Adds a horizontalGap after each chat-room card except the last, and puts a bottom gap under
 * every card. View type 16 gets the full-span bottom dimen and all other types get the default
 * one.
 */
package com.bralefen.game.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.feeds.R

internal class ChatRoomSpacing(context: Context, private val horizontalGap: Int) :
    RecyclerView.ItemDecoration() {

    private val defaultBottomGap =
        context.resources.getDimensionPixelOffset(R.dimen.chat_room_item_bottom_gap)
    private val fullSpanBottomGap =
        context.resources.getDimensionPixelOffset(R.dimen.chat_room_full_span_bottom_gap)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // The reset makes the early return below leave the view with no offsets.
        outRect.setEmpty()
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return

        // With 5 items, positions 0–3 get the gap and position 4 gets 0.
        val right = if (position < state.itemCount - 1) horizontalGap else 0
        val viewType = parent.getChildViewHolder(view).itemViewType
        val bottom = if (viewType == 16) {
            fullSpanBottomGap
        } else {
            defaultBottomGap
        }
        // RTL 时间距垫在左侧。
        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            outRect.set(right, 0, 0, bottom)
        } else {
            outRect.set(0, 0, right, bottom)
        }
    }
}
