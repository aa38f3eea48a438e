/*
 * Adds spacing to items in a two-column staggered grid: each FocusFeedUpdateInterface item gets a
 * top gap, a wide gap on its outer edge and a narrow gap toward the other column.
 */
package com.bralefen.main.focus;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.utils.DisplayUtils;

/**
 * 动态页多列绘制间距
 */
public class NewDynamicItemDecoration extends RecyclerView.ItemDecoration {
    private String tag = "NewDynamicItemDecoration";
    private int topSpacing;// 顶部间隙
    private int outerSpacing;//外部间隙
    private int innerSpacing;//内部间隙

    public NewDynamicItemDecoration() {
        topSpacing = DisplayUtils.dpToPx(7);
        outerSpacing = DisplayUtils.dpToPx(12);
        // Each column keeps 3.5dp on its inner side, so the gutter between columns is 7dp, the
        // same as the top gap.
        innerSpacing = DisplayUtils.dpToPx(3.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views not laid out by a StaggeredGridLayoutManager get no offsets.
        if (!(params instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        if (view instanceof FocusFeedUpdateInterface) {
            int pos = ((StaggeredGridLayoutManager.LayoutParams) params).getSpanIndex();
            // Span 0 takes the outer gap on its left and span 1 on its right; any other span
            // index, or a view that is not a FocusFeedUpdateInterface, gets no offset.
            if (pos == 0) {
                outRect.set(outerSpacing, topSpacing, innerSpacing, 0);
            }else if(pos == 1){
                outRect.set(innerSpacing, topSpacing, outerSpacing, 0);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

}
