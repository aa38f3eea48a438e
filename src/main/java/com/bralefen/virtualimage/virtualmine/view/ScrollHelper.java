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
            recyclerView.smoothScrollToPosition(position);
        }
    }
}
