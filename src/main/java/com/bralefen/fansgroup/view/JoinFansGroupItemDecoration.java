/*
 * Draws a 1dp light-grey line under each visible child whose adapter position
 * JoinedFansGroupAdapter counts as a member row, skipping the last visible child so no line
 * follows the final row on screen.
 */
package com.bralefen.fansgroup.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.bralefen.utils.DisplayUtils;

/**
 * 加入的fans团列表的分隔线
 */
public class JoinFansGroupItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JoinFansGroupItemDecoration() {
        linePaint.setColor(Color.parseColor("#F6F6F6"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DisplayUtils.dip2px(1));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!JoinedFansGroupAdapter.isMemberType(position)) {
                continue;
            }
            // The last visible child gets no line, even when it is a member row.
            if (i != childCount - 1) {
                canvas.drawLine(0, child.getBottom(),
                        child.getRight(), child.getBottom(), linePaint);
            }
        }
    }
}
