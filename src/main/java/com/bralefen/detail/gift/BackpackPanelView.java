package com.bralefen.detail.gift;

import android.content.Context;
import android.widget.FrameLayout;

import com.bralefen.detail.gift.model.backpack.BackpackItem;

import java.util.List;

/**
 * One page of the old gift panel's backpack pager: the item grid of a page (portrait) or of a
 * category (landscape).
 */
public class BackpackPanelView extends FrameLayout {
    private final BackpackRecyclerView recyclerView;

    public BackpackPanelView(Context context) {
        super(context);
        recyclerView = new BackpackRecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BackpackRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setBackpackList(List<BackpackItem> items) {
        recyclerView.setItems(items);
    }
}
