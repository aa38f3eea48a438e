package com.bralefen.virtualimage.virtualmine.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The paging list of virtual images. */
public class ScaleLayoutManager extends ViewPagerLayoutManager {
    private float scale = 1f;

    public ScaleLayoutManager(Context context, int orientation) {
        super(context, orientation);
    }

    /** How much smaller the cells beside the centre one are drawn (1 for all the same size). */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        applyScale();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        applyScale();
        return scrolled;
    }

    /** A cell is drawn at its full size in the centre and down to scale at half the width away. */
    private void applyScale() {
        if (getWidth() == 0) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float far = Math.min(1f, Math.abs(center - childCenter) / center);
            float size = 1f - (1f - scale) * far;
            child.setScaleX(size);
            child.setScaleY(size);
        }
    }
}
