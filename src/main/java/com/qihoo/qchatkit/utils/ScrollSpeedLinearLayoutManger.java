/*
 * LinearLayoutManager whose smoothScrollToPosition uses a LinearSmoothScroller with adjustable
 * speed. The two speed setters store a per-inch duration scaled by screen density, and
 * calculateSpeedPerPixel divides that by density. The field is read while the scroll runs, so a
 * setter called before smoothScrollToPosition changes that scroll.
 */
package com.qihoo.qchatkit.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    private Context context;
    /**
     * Until a setter runs, the unscaled 0.03 is used, giving 0.03 divided by density as
     * milliseconds per pixel.
     */
    private float MILLISECONDS_PER_INCH = 0.03f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
    }


    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public void setSpeedFast() {
        // Example: density 3 stores 0.09, which calculateSpeedPerPixel divides by 3 to give 0.03
        // ms per pixel.
        this.MILLISECONDS_PER_INCH = context.getResources().getDisplayMetrics().density * 0.03f;
    }

    public void setSpeedSlow() {
        // With density 3 this stores 1.08, or 0.36 ms per pixel, twelve times slower than the fast
        // setting.
        this.MILLISECONDS_PER_INCH = context.getResources().getDisplayMetrics().density * 0.36f;
    }

    //   设置速度
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The scroll vector comes from this manager, so direction follows its
                        // orientation and reverseLayout.
                        return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel
                            (DisplayMetrics displayMetrics) {
                        return MILLISECONDS_PER_INCH / displayMetrics.density;
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
