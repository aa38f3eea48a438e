package com.bralefen.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the items of a list or grid (pixels).
 *
 * <p>{@code GridItemDecoration(left, right, top, bottom)} puts the same offsets around every item.
 * {@code GridItemDecoration(horizontalSpacing, verticalSpacing)} spaces a grid evenly, the outer
 * edges included: with n columns there are n + 1 horizontal gaps, and every row has the vertical
 * gap above it (the first row too) and the last row also below it. On a linear list it puts the
 * gap before every item and after the last one, along the list's orientation.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean even;
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public GridItemDecoration(int left, int right, int top, int bottom) {
        this.even = false;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.even = true;
        this.left = horizontalSpacing;
        this.right = horizontalSpacing;
        this.top = verticalSpacing;
        this.bottom = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!even) {
            outRect.set(left, top, right, bottom);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int count = state.getItemCount();
        int h = left;
        int v = top;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            int span = ((GridLayoutManager) lm).getSpanCount();
            int column = position % span;
            // Each item gives up the same width: (span + 1) gaps shared by span items.
            outRect.left = h - column * h / span;
            outRect.right = (column + 1) * h / span;
            outRect.top = position < span ? v : 0;
            outRect.bottom = v;
            return;
        }
        boolean vertical = !(lm instanceof LinearLayoutManager)
                || ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        boolean last = position == count - 1;
        if (vertical) {
            outRect.set(0, v, 0, last ? v : 0);
        } else {
            outRect.set(h, 0, last ? h : 0, 0);
        }
    }
}
