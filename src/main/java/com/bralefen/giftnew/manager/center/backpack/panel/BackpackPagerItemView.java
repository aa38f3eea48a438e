package com.bralefen.giftnew.manager.center.backpack.panel;

import android.content.Context;
import android.widget.FrameLayout;

import com.bralefen.detail.gift.model.backpack.BackpackItem;

import java.util.List;

/**
 * One page of the backpack pager: the item grid of that page.
 */
public class BackpackPagerItemView extends FrameLayout {
    private final BackpackRecyclerView recyclerView;

    public BackpackPagerItemView(Context context) {
        super(context);
        recyclerView = new BackpackRecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BackpackRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setItems(List<BackpackItem> items) {
        recyclerView.setItems(items);
    }
}
