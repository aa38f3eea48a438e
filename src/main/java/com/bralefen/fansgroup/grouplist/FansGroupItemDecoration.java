/*
 * Draws 1dp divider lines in a fixed colour under RecyclerView rows, starting 45dp in from the
 * left edge.
 */
package com.bralefen.fansgroup.grouplist;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.DisplayUtils;

public class FansGroupItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int startSpace = DisplayUtils.dp2px(45.0f);

    public FansGroupItemDecoration() {
        mPaint.setColor(Color.parseColor("#F2F7FD"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DisplayUtils.dp2px(1.0f));
    }

    // Draws a divider under every child except the first and the last one
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Indexes here count the child views attached right now, not adapter positions, so the
        // skipped first and last rows change as the list scrolls.
        int n = parent.getChildCount();
        for (int i = 0; i < n; i++) {
            if (i == 0 || i == n - 1) {
                continue;
            }
            View child = parent.getChildAt(i);
            // Each line runs along the child's bottom edge, from the fixed inset to the child's
            // right edge.
            c.drawLine(startSpace, child.getBottom(), child.getRight(), child.getBottom(), mPaint
            );
        }
    }
}
