package com.bralefen.views.recyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridItemDecorationTest {

    /** Three columns, 30 px gaps: four gaps across, each item gives up 40 px; rows get 10 px above. */
    @Test
    public void evenGridSpacingSharesTheGapsAcrossColumns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.addItemDecoration(new GridItemDecoration(30, 10));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(v) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 330, 500);

        Rect middle = offsets(list, 1);
        Rect last = offsets(list, 2);
        Rect secondRow = offsets(list, 3);
        assertEquals(new Rect(30, 10, 10, 10), offsets(list, 0));
        assertEquals(new Rect(20, 10, 20, 10), middle);
        assertEquals(new Rect(10, 10, 30, 10), last);
        assertEquals(0, secondRow.top);
        assertEquals(10, secondRow.bottom);
    }

    private static Rect offsets(RecyclerView list, int position) {
        View child = list.getChildAt(position);
        Rect bounds = new Rect();
        list.getDecoratedBoundsWithMargins(child, bounds);
        return new Rect(child.getLeft() - bounds.left, child.getTop() - bounds.top,
                bounds.right - child.getRight(), bounds.bottom - child.getBottom());
    }
}
