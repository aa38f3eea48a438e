package com.bralefen.bar.widget.heartstar;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Centres the one-per-page cards of the heart list: the first card keeps the side margin before it
 * and the last (of itemCount) after it, so each card can rest in the middle of the screen.
 */
public class BarHeartItemDecoration extends RecyclerView.ItemDecoration {
    private final int sideMargin;
    private int itemCount;

    public BarHeartItemDecoration(int sideMargin) {
        this.sideMargin = sideMargin;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? sideMargin : 0;
        outRect.right = position == itemCount - 1 ? sideMargin : 0;
    }
}
