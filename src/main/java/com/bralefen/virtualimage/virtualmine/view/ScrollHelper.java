package com.bralefen.virtualimage.virtualmine.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Moves a cell of a paging list to the centre. */
public final class ScrollHelper {
    private ScrollHelper() {
    }

    public static void scrollToView(RecyclerView recyclerView, View child) {
        scrollToPosition(recyclerView, recyclerView.getChildAdapterPosition(child));
    }

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        if (position != RecyclerView.NO_POSITION) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                recyclerView.smoothScrollToPosition(position);
                return;
            }
            View child = holder.itemView;
            int dx = (child.getLeft() + child.getRight() - recyclerView.getWidth()) / 2;
            int dy = (child.getTop() + child.getBottom() - recyclerView.getHeight()) / 2;
            recyclerView.smoothScrollBy(dx, dy);
        }
    }
}
