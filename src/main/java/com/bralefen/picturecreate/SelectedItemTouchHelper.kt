/*
 * An ItemTouchHelper.Callback that lets RecyclerView items be reordered by long-press drag in any
 * of four directions, with swiping disabled. On each move during a drag, onMove passes the from
 * and to adapter positions to onItemMove. When the interaction ends, clearView calls
 * changePosition. onChildDraw clamps the drawn drag offset so the item stays inside the
 * RecyclerView's padded area.
 */
package com.bralefen.picturecreate

import android.graphics.Canvas
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SelectedItemTouchHelper(
    private val changePosition: () -> Unit,
    private val onItemMove: (from: Int, to: Int) -> Unit
) :
    ItemTouchHelper.Callback() {


    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // ItemTouchHelper calls this after every interaction ends, including a long press that
        // never moved, so changePosition can fire when the order is unchanged.
        changePosition.invoke()
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val dragFlags =
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        // Swipe flags are 0, so onSwiped is never triggered.
        return makeMovementFlags(dragFlags, 0)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Keeps the parent view from taking over the touch stream, for example to scroll, while an
        // item is being dragged.
        recyclerView.parent.requestDisallowInterceptTouchEvent(true)
        val fromPosition = viewHolder.adapterPosition//得到拖动ViewHolder的position
        val toPosition = target.adapterPosition//得到目标ViewHolder的position

        // Returning true tells ItemTouchHelper the item has moved, so onItemMove is expected to
        // move it in the adapter.
        onItemMove.invoke(fromPosition, toPosition)

        return true
    }


    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            val icon: View = viewHolder.itemView
            val recyclerViewLeft = recyclerView.paddingLeft
            val recyclerViewRight = recyclerView.width - recyclerView.paddingRight
            val recyclerViewTop = recyclerView.paddingTop
            val recyclerViewBottom = recyclerView.height - recyclerView.paddingBottom
            val iconLeft: Int = icon.left
            val iconTop: Int = icon.top

            //确保拖动中，控件不会拖拽出屏幕
            val dragThreshold =
                Math.max(recyclerViewLeft - iconLeft.toFloat(), Math.min(dX, (recyclerViewRight - icon.right).toFloat()))
            val tmpDy =
                Math.max(recyclerViewTop - iconTop.toFloat(), Math.min(dY, (recyclerViewBottom - icon.bottom).toFloat()))
            super.onChildDraw(c, recyclerView, viewHolder, dragThreshold, tmpDy, actionState, isCurrentlyActive)
        }else{
            // Other states, such as idle, pass their offsets through unchanged.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

}
